/*
 * Holds one grid cell as two public ints, both filled by the only constructor.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * A cell of the search grid: x is the column, y the row.
 */
public class Position {
    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
