/*
 * Wraps a Pattern with a float score, a label and a mirrored flag so that candidates can be sorted
 * by score.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class ScoredPattern implements Comparable {
    public boolean mirrored;
    public String label;
    public Pattern pattern;
    public float score;

    public ScoredPattern(Pattern pattern, float score, String label, boolean mirrored) {
        this.pattern = pattern;
        this.score = score;
        this.label = label;
        this.mirrored = mirrored;
    }

    // Higher scores sort first.
    public int compareScore(ScoredPattern p) {
        // Example: scores 0.8 and 0.5 give -1, so 0.8 comes first; equal scores give 0.
        return this.score == p.score ? 0 : this.score > p.score ? -1 : 1;
    }

    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException when the argument is not a ScoredPattern.
        return compareScore((ScoredPattern) obj);
    }
}
