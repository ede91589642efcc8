package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

import java.util.ArrayList;

public class Group {
    /**
     * cases, tags and items start as empty lists; only setCases can replace one, and the getters
     * return the live list itself.
     */
    private ArrayList<Case> cases = new ArrayList<>();
    private int count;
    /**
     * Package-private, so code in this package can also reach it directly.
     */
    String name;
    /**
     * imageResource and timestamp are boxed and start null; unboxing either before it is set
     * throws.
     */
    private Integer imageResource;
    private boolean selected;
    private Long timestamp;
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<Marker> items = new ArrayList<>();
    private boolean visible;

    public String getName() {
        return this.name;
    }

    /**
     * The PDF service passes this value to setImageResource as a drawable id.
     */
    public Integer getImageResource() {
        return this.imageResource;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public void setCases(ArrayList<Case> cases) {
        this.cases = cases;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageResource(Integer imageResource) {
        this.imageResource = imageResource;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public ArrayList<Marker> getItems() {
        return this.items;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<Case> getCases() {
        return this.cases;
    }

    public int getCount() {
        return this.count;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
