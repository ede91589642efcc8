/*
 * Plain holder for an id, a name and a count; the boxed values start null.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Snapshot {
    public Long id;
    public String name;
    public Long count;
}
