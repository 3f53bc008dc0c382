/*
 * Pairs a JarNodeImpl with its edit-distance score for sorting in SuggestionFinder.
 */
package com.cylelor.ji.util;

import com.cylelor.ji.node.JarNodeImpl;

final class ScoredMatch {
    public ScoredMatch(JarNodeImpl node, double score) {
        this.node = node;
        this.score = score;
    }
    public JarNodeImpl node;
    public double score;
}
