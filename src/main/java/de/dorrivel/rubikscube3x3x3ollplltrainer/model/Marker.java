/*
 * Plain mutable holder for a marker's name, image resource id and rotation, each written through
 * its setter and read back unchanged; Group keeps a list of these as its items.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

/**
 * A named image with its rotation; imageResource and rotation read as 0 until set.
 */
public class Marker {
    /**
     * name stays null until setName is called.
     */
    private String name;
    private int imageResource;
    private int rotation;

    public String getName() {
        return this.name;
    }

    public int getImageResource() {
        return this.imageResource;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
