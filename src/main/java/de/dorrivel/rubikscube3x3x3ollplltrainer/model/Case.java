package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Boxed id and categoryId, so both stay null until assigned.
 */
public class Case {
    public Long id;
    public String image;
    public String moves;
    public String name;
    public String notation;
    public Long categoryId;
}
