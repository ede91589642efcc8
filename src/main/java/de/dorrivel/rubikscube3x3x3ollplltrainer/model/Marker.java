package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Named point; x and y read as 0 until set.
 */
public class Marker {
    private String name;
    private int x;
    private int y;

    public String getName() {
        return this.name;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }
}
