package com.cylelor.ji.util;

/**
 * Marks the objects that load source text: the lexer and the windows that show it.
 */
public interface DocumentLoader {
}
