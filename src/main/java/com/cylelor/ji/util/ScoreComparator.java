/*
 * Sorts ScoredMatch by ascending score; the int cast makes scores like 0.5 and 0 compare equal.
 */
package com.cylelor.ji.util;

import java.util.Comparator;

final class ScoreComparator implements Comparator {
    public final int compare(Object o1, Object o2) {

        ScoredMatch s1 = (ScoredMatch) o1;
        ScoredMatch s2 = (ScoredMatch) o2;

        return (int) (s1.score - s2.score);
    }
}
