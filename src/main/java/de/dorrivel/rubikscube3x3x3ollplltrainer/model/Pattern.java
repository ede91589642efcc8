/*
 * Pairs a name with a two-dimensional int matrix; ScoredPattern wraps it with a score.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Pattern {
    public String name;
    public int[][] matrix;
}
