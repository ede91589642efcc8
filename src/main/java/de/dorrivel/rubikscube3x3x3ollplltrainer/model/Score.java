package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Both counters start at zero.
 */
public class Score {
    public int incorrect = 0;
    public int correct = 0;
}
