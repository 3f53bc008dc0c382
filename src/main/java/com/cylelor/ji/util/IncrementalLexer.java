/*
 * Lexes text into interned tokens and keeps their spans in a gap array, so that after an edit only
 * the text around it is scanned again. Spans below spanCount hold absolute offsets. Spans from
 * spanHead to the array end need the pending shift added. replaceRange records an edit, drops the
 * spans it touches and sets the restart index and offset. tokenize then scans the new text from
 * there until it meets an old span again. spanAt and findSpanIndex move the gap so the spans they
 * return carry absolute offsets.
 */
package com.cylelor.ji.util;

import java.util.HashMap;

public class IncrementalLexer implements DocumentLoader {

    protected char[] chars;
    protected int pos, end;

    /**
     * Kind of the span lexing restarts from; 1 until an edit sets it.
     */
    protected int state = 1;

    /**
     * Past spans sit at [0, spanCount), future spans at [spanHead, spans.length), with free slots
     * between.
     */
    private Span[] spans;
    private int spanCount, spanHead;
    /**
     * Net length change of all recorded edits; added to a future span's stored offset to get its
     * current offset.
     */
    private int shift;
    /**
     * True from replaceRange until tokenize resynchronises with old spans; while true, only past
     * spans count.
     */
    private boolean inHistory;
    /**
     * Document offset where the next scanned token starts.
     */
    private int prevEnd;

    // intern pool
    protected HashMap interned;
    /**
     * Reused lookup key, so a pool hit in intern allocates no Token.
     */
    private Token probe = new Token(0, null);

    // token kinds: 1 whitespace, 2 identifier, 3 number, 4 symbol
    protected int scanToken() {
        // Requires pos < end. Whitespace is tested first, so a space never becomes kind 0.
        // Example: "x-1'y 3.4.5" scans as identifier "x-1'y", whitespace, then number "3.4.5".
        char c = chars[pos];
        int token = 0;
        if (Character.isWhitespace(c)) {
            token = 1;
            ++pos;
            while (pos < end && Character.isWhitespace((c = chars[pos]))) {
                ++pos;
            }
        } else if (Character.isLetter(c)) {
            token = 2;
            ++pos;
            while (pos < end && (Character.isLetter((c = chars[pos])) || Character.isDigit(c)
                || c == '-' || c == '\'' || c == '_')) {
                ++pos;
            }
        } else if (Character.isDigit(c)) {
            token = 3;
            ++pos;
            while (pos < end && (Character.isDigit((c = chars[pos])) || c == '.')) {
                ++pos;
            }
        } else if (c < 33 || c > 126) {
            token = 0;
            ++pos;
        } else {
            token = 4;
            ++pos;
        }
        return token;
    }

    IncrementalLexer() {
        // One empty whitespace span sits in the future region, so spans[spanHead] is readable
        // before any text is lexed and size() starts at 1.
        spans = new Span[1];
        spanCount = 0;
        spanHead = 0;
        shift = 0;
        interned = new HashMap();
        // interned already exists here, so an override of onInit can intern tokens.
        onInit();
        Token init = new Token(1, "");
        spans[0] = new Span(init, 0);
        inHistory = false;
        prevEnd = 0;
    }

    /**
     * Moves the gap until spanCount equals offset. Spans entering the past get shift added, and
     * spans moving back get it subtracted. Example: with shift 5, a future span stored at 10
     * enters the past as 15.
     */
    private void shiftSpans(int offset) {
        if (spanCount < offset) {
            do {
                spans[spanHead].offset += shift;
                spans[spanCount++] = spans[spanHead++];
            } while (spanCount < offset);
        } else if (spanCount > offset) {
            do {
                spans[--spanHead] = spans[--spanCount];
                spans[spanHead].offset -= shift;
            } while (spanCount > offset);
        }
    }

    public final int size() {
        return inHistory ? spanCount : spanCount + spans.length - spanHead;
    }

    /**
     * Returns null below zero, or at or past spanCount while an edit is pending. Otherwise it
     * moves the gap past index so the returned span has its absolute offset.
     */
    public final Span spanAt(int index) {
        if (index < 0 || (index >= spanCount && inHistory)) {
            return null;
        }
        if (index >= spanCount) {
            shiftSpans(index + 1);
        }
        return spans[index];
    }

    /**
     * Returns the index of the last span starting at or before offset, or 0 when offset precedes
     * every span.
     */
    public final int findSpanIndex(int offset) {
        // we use a binary search to pinpoint the exact character position start
        int low = 0;
        if (!inHistory) {
            // Pulls every future span into the past so the search sees absolute offsets
            // everywhere.
            shiftSpans(spanCount + spans.length - spanHead);
        }
        int high = spanCount - 1;
        if (offset >= spans[high].offset) {
            return high;
        }
        // Keeps spans[low].offset <= offset < spans[high].offset until low and high are adjacent.
        while (high > low + 1) {
            int guess = (low + high) / 2;
            if (offset >= spans[guess].offset) {
                low = guess;
            } else {
                high = guess;
            }
        }
        return low;
    }

    /**
     * Returns the index from which spans must be rebuilt. Example: with spans at 0, 4, 8 and 12
     * and pos 9, the span at 12 goes, then 8, and lexing restarts at 4. state becomes that span's
     * kind.
     */
    public final int replaceRange(int pos, int length, int newLength) {
        // the range in both before and after chunks is [pos, end)
        shift += newLength - length;
        int end = pos + newLength;

        if (inHistory) {
            // During a pending edit the past spans past pos were freshly built, so they are
            // discarded rather than moved back.
            while (spanCount > 0 && spans[spanCount - 1].offset > pos) {
                --spanCount;
            }
            if (spanCount > 0) {
                --spanCount; // back up one more to force a re-parse
            }
            if (spanCount > 0) {
                --spanCount;
                prevEnd = spans[spanCount].offset;
                state = spans[spanCount].token.kind;
            } else {
                prevEnd = 0;
                state = 1;
            }

            // Future spans starting inside the new text [pos, end) are dropped.
            while (spans[spanHead].offset + shift < end) {
                ++spanHead;
            }

            return spanCount;
        }

        // actually modify the region
        if (spanHead == spans.length) {
            // Keeps at least one future span, because the loops below read spans[spanHead].
            shiftSpans(spanCount - 1);
        }

        // scan backwards to position where we can re-start parsing
        inHistory = true;
        // Moves the gap forward past spans starting before pos, then back until the last past span
        // starts at or before pos.
        while (spans[spanHead].offset + shift < pos) {
            spans[spanHead].offset += shift;
            spans[spanCount++] = spans[spanHead++];
        }

        while (spanCount > 0 && spans[spanCount - 1].offset > pos) {
            spans[--spanHead] = spans[--spanCount];
            spans[spanHead].offset -= shift;
        }

        if (spanCount > 0) {
            --spanCount; // back up one more to force a re-parse
        }
        if (spanCount > 0) {
            --spanCount;
            prevEnd = spans[spanCount].offset;
            state = spans[spanCount].token.kind;
        } else {
            prevEnd = 0;
            state = 1;
        }

        while (spans[spanHead].offset + shift < end) {
            ++spanHead;
        }

        return spanCount;
    }

    /**
     * -1 when no edit is pending; otherwise the offset tokenize gives its first token.
     */
    public final int getPreviousEnd() {
        return !inHistory ? -1 : prevEnd;
    }

    protected void onInit() {
    }

    /**
     * Returns one shared Token per kind and text. The probe is never stored as a key, because
     * Token hashes on mutable fields that change here.
     */
    protected Token intern(int kind, String st) {
        // check the pool
        probe.kind = kind;
        probe.text = st;
        Token in = (Token) interned.get(probe);
        if (in != null) {
            return in;
        }

        // intern this token
        Token tok = new Token(kind, st);
        interned.put(tok, tok);
        return tok;
    }

    /**
     * Returns how many spans were added. Whitespace advances prevEnd but makes no span. Before
     * returning, the array is shrunk if it holds far more slots than spans.
     */
    public final int tokenize(String ch, int pos, int length) {
        boolean atEnd = prevEnd + length == shift;
        Span span;
        int token, newSpanCount = spanCount;
        char[] chars = ch.toCharArray();

        this.chars = chars;
        this.pos = pos;
        end = this.pos + length;

        while (this.pos < end){
            int start = this.pos;
            token = scanToken();
            // Unless atEnd, a token running to the chunk's end is not stored, since text after the
            // chunk could extend it.
            if (this.pos == end && !atEnd) {
                // if at end of parse, but not at end of text, bail out
                break;
            }

            if (token != 1) {
                span = new Span(intern(token, new String(chars, start, this.pos - start)), prevEnd);

                if (spanCount >= spanHead) {
                    // realloc spans here in order to ensure we have room
                    ensureCapacity(spanCount + spans.length - spanHead + 1);
                }
                spans[spanCount++] = span;
            }

            // Drops future spans that start before the current token, because the new text covers
            // them.
            while (spans[spanHead].offset + shift < prevEnd) {
                ++spanHead;
            }

            // Reaching shift ends the pending edit. Otherwise, an old span of the same kind
            // starting exactly here means old and new lexing agree again. The old span is dropped
            // in favour of the new one, and scanning stops.
            if (prevEnd + this.pos - start == shift) {
                inHistory = false; // clears history
            } else if (spanCount > 0 && spans[spanHead].offset + shift == prevEnd
                    && spans[spanHead].token.kind == token) {
                ++spanHead;
                inHistory = false;
                // this is the main early termination case
                break;
            }

            prevEnd += this.pos - start;
        }

        // reallocate if there is too much left over
        ensureCapacity(spanCount + spans.length - spanHead);

        return spanCount - newSpanCount;
    }

    /**
     * Returns unchanged when minLength fits and the array is at most four times minLength.
     * Otherwise the array grows to double (or to minLength if larger) or shrinks to 2 * minLength,
     * with past spans at the front and future spans at the end. Example: length 8, spanCount 3 and
     * two future spans, with minLength 9, give length 16 with spanHead 14.
     */
    private void ensureCapacity(int minLength) {
        Span[] oldSpans;
        int newLength, spansLength = spans.length;
        if (minLength <= spansLength && 4 * minLength >= spansLength) {
            return;
        }

        // realloc stuff
        oldSpans = spans;

        if (minLength > spansLength) {
            newLength = spansLength * 2;
            if (newLength < minLength) {
                newLength = minLength;
            }
        } else {
            newLength = minLength * 2;
        }

        spans = new Span[newLength];

        // copy past
        System.arraycopy(oldSpans, 0, spans, 0, spanCount);

        // copy future
        int strides = spansLength - spanHead;
        System.arraycopy(oldSpans, spanHead, spans, newLength - strides, strides);
        spanHead = newLength - strides;
    }

}
