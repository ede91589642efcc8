package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * Mutable bean; every field reads as 0 or null until its setter runs.
 */
public class Setting {
    private int count;
    private String name;
    private int position;
    private String value;

    public int getCount() {
        return this.count;
    }

    public int getPosition() {
        return this.position;
    }

    public String getValue() {
        return this.value;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
