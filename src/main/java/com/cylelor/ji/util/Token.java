/*
 * A token kind and its text, equal and hashed by both, so equal tokens can be pooled in a HashMap.
 */
package com.cylelor.ji.util;

public final class Token {

    public int kind;
    public String text;

    public Token(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public final String toString() {
        return text;
    }

    /**
     * A null text makes hashCode and equals on that token throw NullPointerException.
     */
    public final int hashCode() {
        return text.hashCode() + kind;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof Token)) {
            return false;
        }
        Token t = (Token) o;
        return text.equals(t.text) && kind == t.kind;
    }

}
