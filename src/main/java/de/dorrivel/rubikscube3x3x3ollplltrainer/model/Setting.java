/*
 * Mutable holder for a setting's category position, name, position and layer type, all written
 * through setters.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Setting {
    private int categoryPosition;
    /**
     * name has a setter but no getter; the two positions default to 0 and layerType to null.
     */
    private String name;
    private int position;
    private String layerType;

    public int getCategoryPosition() {
        return this.categoryPosition;
    }

    public int getPosition() {
        return this.position;
    }

    public String getLayerType() {
        return this.layerType;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }
}
