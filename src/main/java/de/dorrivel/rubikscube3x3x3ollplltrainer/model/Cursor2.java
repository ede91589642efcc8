package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Mutable write position; the PDF service lowers y as it writes each line.
 */
public class Cursor2 {
    public Integer x;
    public Integer y;

    public Cursor2() {
    }

    public Cursor2(Integer x, Integer y) {
        this.x = x;
        this.y = y;
    }
}
