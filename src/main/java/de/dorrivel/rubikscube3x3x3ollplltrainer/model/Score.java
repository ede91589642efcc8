package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Both counters start at zero; a ratio needs attempts above zero.
 */
public class Score {
    public int attempts = 0;
    public int correct = 0;
}
