/*
 * Public fields for an id, label, count, item id and type; boxed values start null.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Stats {
    public Long id;
    public String label;
    public Integer count;
    public String itemId;
    public Integer type;
}
