package com.cylelor.ji.util;

/**
 * Lexer for Java source. Each token kind is the colour slot it takes in the initColors() tables:
 * 1 whitespace, 2 identifier, 3 number and 4 symbol as in IncrementalLexer, 5 line comment, 6 block
 * comment, 7 doc comment, 9 string, 10 character, 11 keyword, 12 primitive type and 14 the literals
 * true, false and null. Comments and strings may span lines; an unterminated one ends with the text.
 */
public class JavaScanner extends IncrementalLexer {

    private static final String[] KEYWORDS = {"abstract", "assert", "break", "case", "catch", "class",
        "const", "continue", "default", "do", "else", "enum", "extends", "final", "finally", "for", "goto",
        "if", "implements", "import", "instanceof", "interface", "native", "new", "package", "private",
        "protected", "public", "return", "static", "strictfp", "super", "switch", "synchronized", "this",
        "throw", "throws", "transient", "try", "volatile", "while"};

    private static final String[] TYPES = {"boolean", "byte", "char", "double", "float", "int", "long",
        "short", "void"};

    private static final String[] LITERALS = {"true", "false", "null"};

    private static final int[] WORD_KINDS = {11, 12, 14};

    /**
     * Called by the base constructor, before this class's fields are set, so only the static word
     * lists are used.
     */
    protected void onInit() {
        String[][] words = {KEYWORDS, TYPES, LITERALS};
        for (int k = 0; k < words.length; k++) {
            for (int i = 0; i < words[k].length; i++) {
                intern(WORD_KINDS[k], words[k][i]);
            }
        }
    }

    protected int scanToken() {
        char c = chars[pos];
        char next = pos + 1 < end ? chars[pos + 1] : 0;
        if (c == '/' && next == '/') {
            while (pos < end && chars[pos] != '\n') {
                ++pos;
            }
            return 5;
        } else if (c == '/' && next == '*') {
            // "/**/" is an empty block comment, not a doc comment
            int kind = pos + 3 < end && chars[pos + 2] == '*' && chars[pos + 3] != '/' ? 7 : 6;
            pos += 2;
            while (pos < end && !(chars[pos] == '*' && pos + 1 < end && chars[pos + 1] == '/')) {
                ++pos;
            }
            pos = Math.min(pos + 2, end);
            return kind;
        } else if (c == '"' || c == '\'') {
            ++pos;
            while (pos < end && chars[pos] != c) {
                // an escaped quote does not end the literal
                if (chars[pos] == '\\') {
                    ++pos;
                }
                ++pos;
            }
            pos = Math.min(pos + 1, end);
            return c == '"' ? 9 : 10;
        } else if (Character.isJavaIdentifierStart(c)) {
            int start = pos;
            while (pos < end && Character.isJavaIdentifierPart(chars[pos])) {
                ++pos;
            }
            String word = new String(chars, start, pos - start);
            for (int k = 0; k < WORD_KINDS.length; k++) {
                if (interned.containsKey(new Token(WORD_KINDS[k], word))) {
                    return WORD_KINDS[k];
                }
            }
            return 2;
        } else if (Character.isDigit(c) || (c == '.' && Character.isDigit(next))) {
            // covers 0x1F, 1.5f, 10L and 1_000
            while (pos < end && (Character.isLetterOrDigit(chars[pos]) || chars[pos] == '.' || chars[pos] == '_')) {
                ++pos;
            }
            return 3;
        }
        return super.scanToken();
    }
}
