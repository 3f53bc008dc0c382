/*
 * Tests that JavaScanner splits Java source into tokens with the expected numeric kinds and exact
 * texts. lex scans a whole source once, and at() looks up the token starting at an offset and
 * prints it as "kind:text". The tests show, for example, that kind 11 holds public and class while
 * kind 12 holds int and double.
 */
package com.cylelor.ji.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JavaScannerTest {

    private static IncrementalLexer lex(String source) {
        IncrementalLexer lexer = new JavaScanner();
        // The whole length is registered as replaced before tokenize covers it, so the full text
        // is scanned.
        lexer.replaceRange(0, 0, source.length());
        lexer.tokenize(source, 0, source.length());
        return lexer;
    }

    /**
     * "kind:text" of the token at offset.
     */
    private static String at(IncrementalLexer lexer, int offset) {
        for (int i = 0; i < lexer.size(); i++) {
            Span span = lexer.spanAt(i);
            // Only a token starting exactly at the offset matches; an offset inside a token gives
            // "none at".
            if (span.offset == offset) {
                return span.token.kind + ":" + span.token.text;
            }
        }
        return "none at " + offset;
    }

    @Test
    public void tokensTakeTheirColourSlots() {
        String source = "/** Doc */\npublic class A { // note\n"
                + "  int n = 0x1F; String s = \"a\\\"b\"; char c = '\\''; Object o = null;\n"
                + "  /* block\n     comment */ double d = 1.5e3;\n}\n";
        IncrementalLexer lexer = lex(source);

        assertEquals("7:/** Doc */", at(lexer, 0));
        assertEquals("11:public", at(lexer, source.indexOf("public")));
        assertEquals("11:class", at(lexer, source.indexOf("class")));
        assertEquals("2:A", at(lexer, source.indexOf("A {")));
        assertEquals("4:{", at(lexer, source.indexOf("{")));
        assertEquals("5:// note", at(lexer, source.indexOf("//")));
        assertEquals("12:int", at(lexer, source.indexOf("int")));
        assertEquals("3:0x1F", at(lexer, source.indexOf("0x1F")));
        assertEquals("9:\"a\\\"b\"", at(lexer, source.indexOf('"')));
        assertEquals("10:'\\''", at(lexer, source.indexOf('\'')));
        assertEquals("14:null", at(lexer, source.indexOf("null")));
        assertEquals("6:/* block\n     comment */", at(lexer, source.indexOf("/* block")));
        assertEquals("12:double", at(lexer, source.indexOf("double")));
        // Every kind must stay within 0 to 20, the range of colour slots the test name refers to.
        for (int i = 0; i < lexer.size(); i++) {
            assertTrue(lexer.spanAt(i).token.kind <= 20);
        }
    }

    @Test
    public void unterminatedCommentAndStringEndWithTheText() {
        String open = "x = \"never closed\n more";
        assertEquals("9:\"never closed\n more", at(lex(open), 4));
        assertEquals("6:/* open", at(lex("/* open"), 0));
        assertEquals("6:/**/", at(lex("/**/"), 0));
    }
}
