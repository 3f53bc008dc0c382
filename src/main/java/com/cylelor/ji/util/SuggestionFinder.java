/*
 * Suggests jar nodes whose names resemble typed text. suggest compares the text with the start of
 * each stored name's last path segment by edit distance. It keeps matches within 2, sorts them
 * ascending and returns up to 50 as children of a new JarNodeImpl. suggest reads nameToNode, which
 * only the two-argument setNames sets.
 */
package com.cylelor.ji.util;

import com.cylelor.ji.node.JarNodeImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SuggestionFinder {

    /**
     * Rows of character codes that bestTemplate compares names against.
     */
    private int[][] templates;

    private String[] names;

    /**
     * Most characters bestTemplate compares per name.
     */
    private int maxLength = 25;

    private HashMap nameToNode;

    private ScoreComparator scoreComparator = new ScoreComparator();

    private void setNames(String[] names) {
        this.names = names;
    }

    /**
     * Takes each element's name if it is a JarNodeImpl, otherwise the key of a Map.Entry, and
     * lowercases it. Any other element type fails the cast.
     */
    public final void setNames(List names) {
        String[] strings = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i) instanceof JarNodeImpl) {
                JarNodeImpl child = (JarNodeImpl) names.get(i);
                strings[i] = child.getName();
            } else {
                strings[i] = ((Map.Entry)names.get(i)).getKey().toString();
            }
            strings[i] = strings[i].toLowerCase();
        }
        this.names = strings;
    }

    /**
     * Same extraction, but names are kept as given, because suggest uses them as keys into
     * nameToNode.
     */
    public final void setNames(List names, HashMap nameToNode) {
        this.nameToNode = nameToNode;
        String[] strings = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i) instanceof JarNodeImpl) {
                JarNodeImpl child = (JarNodeImpl) names.get(i);
                strings[i] = child.getName();
            } else {
                strings[i] = ((Map.Entry)names.get(i)).getKey().toString();
            }
        }
        this.names = strings;
    }

    public final JarNodeImpl suggest(String text) {
        List scores = new ArrayList();

        for (int i = 0; i < names.length; i++) {
            // Example: name "com/a/Bar.class" and text "bra" compare "bar" with "bra", distance 2,
            // so the node is kept. A name ending in "/" yields an empty segment, whose distance is
            // the text length.
            String name = names[i].substring(names[i].lastIndexOf("/") + 1, names[i].length());

            int len = Math.min(name.length(), text.length());
            double score = editDistance(stripLeadingSlash(name.substring(0, len)).toLowerCase(), text.toLowerCase());
            if (score <= 2) {
                scores.add(new ScoredMatch((JarNodeImpl)nameToNode.get(names[i]), score));
            }
        }

        // Collections.sort is stable, so equal scores keep the order of names.
        Collections.sort(scores, scoreComparator);
        List matches = new ArrayList();
        JarNodeImpl root = new JarNodeImpl();

        for (int i = 0; i < Math.min(50, scores.size()); i++) {
            // Prints each kept score to standard output.
            System.out.println("score: " + ((ScoredMatch) scores.get(i)).score);
            matches.add(((ScoredMatch) scores.get(i)).node);
        }
        root.setChildren(matches);

        return root;
    }

    /**
     * Returns the index of the template with the smallest Euclidean distance to the name's first
     * maxLength characters. It stops at an exact match and returns -1 if there are no templates.
     */
    private int bestTemplate(String name) {
        double bestVal = Double.MAX_VALUE;
        int bestIndex = -1;

        for (int i = 0; i < templates.length; i++) {
            double val = 0;
            for (int j = 0; j < Math.min(maxLength, name.length()); j++) {
                val += (templates[i][j]-name.charAt(j))*((templates[i][j]-name.charAt(j)));
            }
            val = Math.sqrt(val);
            if (val < bestVal) {
                bestVal = val;
                bestIndex = i;
            }
            if (val == 0d) {
                break;
            }
        }

        return bestIndex;
    }

    /**
     * Index of the closest stored name by edit distance; the earliest name wins ties, and -1 means
     * there are no names.
     */
    private int bestName(String name) {
        double bestVal = Double.MAX_VALUE;
        int bestIndex = -1;

        for (int i = 0; i < names.length; i++) {

            double val = editDistance(names[i], name);
            if (val < bestVal) {
                bestVal = val;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    private static double noMatchScore() {
        return -1.0d;
    }

    private static int minOfThree(int a, int b, int c) {
        int min = a;
        if (b < min) {
            min = b;
        }

        if (c < min) {
            min = c;
        }

        return min;
    }

    /**
     * Levenshtein distance: d[i][j] is the cost of turning the first i characters of s into the
     * first j of t. Insert, delete and substitute each cost 1. Example: "kitten" and "sitting"
     * give 3. Uses (n+1)*(m+1) ints.
     */
    private int editDistance(String s, String t) {
        int d[][]; // matrix
        int n; // length of s
        int m; // length of t
        int i; // iterates through s
        int j; // iterates through t
        char s_i; // ith character of s
        char t_j; // jth character of t
        int cost; // cost

        n = s.length ();
        m = t.length ();
        if (n == 0) {
            return m;
        }
        if (m == 0) {
            return n;
        }
        d = new int[n+1][m+1];

        for (i = 0; i <= n; i++) {
            d[i][0] = i;
        }

        for (j = 0; j <= m; j++) {
            d[0][j] = j;
        }

        for (i = 1; i <= n; i++) {

            s_i = s.charAt (i - 1);

            for (j = 1; j <= m; j++) {

                t_j = t.charAt (j - 1);

                if (s_i == t_j) {
                    cost = 0;
                }
                else {
                    cost = 1;
                }

                d[i][j] = minOfThree (d[i-1][j]+1, d[i][j-1]+1, d[i-1][j-1] + cost);

            }

        }

        return d[n][m];
    }

    /**
     * Removes one leading slash, except from "/" alone.
     */
    private static String stripLeadingSlash(String s) {
        String result = s;
        if (s.startsWith("/") && s.length() > 1) {
            result = s.substring(1, s.length());
        }
        return result;
    }
}
