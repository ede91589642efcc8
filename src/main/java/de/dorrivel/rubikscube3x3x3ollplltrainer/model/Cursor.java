/*
 * Holds a mutable write position as two boxed Integers; the no-argument constructor leaves both
 * null until a caller sets them.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Mutable write position; the PDF service lowers y as it writes each line.
 */
public class Cursor {
    public Integer x;
    public Integer y;

    public Cursor() {
    }

    public Cursor(Integer x, Integer y) {
        this.x = x;
        this.y = y;
    }
}
