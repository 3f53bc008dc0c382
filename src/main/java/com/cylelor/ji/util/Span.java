/*
 * A token at a text offset; IncrementalLexer may keep the offset relative to its pending shift.
 */
package com.cylelor.ji.util;

public final class Span {
    
    Span(Token token, int offset) {
        this.token = token;
        this.offset = offset;
    }

    public Token token;
    public int offset;

}
