/*
 * Mutable holder for one group of cases: its cases, marker items and base-algorithm strings, plus
 * a name, color, image resource, favorite id and the two-look and learned flags. Beside setCases,
 * the only way to change those lists is to add to or remove from what the getters hand back. There
 * is no constructor logic and no validation, so callers fill a Group through its setters in any
 * order.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

import java.util.ArrayList;

public class Group {
    /**
     * cases, baseAlgorithms and items start as empty lists; only setCases can replace one, and the
     * getters return the live list itself.
     */
    private ArrayList<Case> cases = new ArrayList<>();
    /**
     * color, twoLookAlgorithm and learned are primitives, so they read as 0 and false until set.
     */
    private int color;
    /**
     * name has no access modifier, so classes in this package can read or write it directly,
     * bypassing getName and setName.
     */
    String name;
    /**
     * imageResource and favoriteId are boxed and start null; unboxing either before it is set
     * throws.
     */
    private Integer imageResource;
    private boolean twoLookAlgorithm;
    private Long favoriteId;
    private ArrayList<String> baseAlgorithms = new ArrayList<>();
    private ArrayList<Marker> items = new ArrayList<>();
    private boolean learned;

    public String getName() {
        return this.name;
    }

    public Integer getImageResource() {
        return this.imageResource;
    }

    public ArrayList<String> getBaseAlgorithms() {
        return this.baseAlgorithms;
    }

    public void setCases(ArrayList<Case> cases) {
        this.cases = cases;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageResource(Integer imageResource) {
        this.imageResource = imageResource;
    }

    public void setTwoLookAlgorithm(boolean twoLookAlgorithm) {
        this.twoLookAlgorithm = twoLookAlgorithm;
    }

    public void setFavoriteId(Long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public ArrayList<Marker> getItems() {
        return this.items;
    }

    public void setLearned(boolean learned) {
        this.learned = learned;
    }

    public ArrayList<Case> getCases() {
        return this.cases;
    }

    public int getColor() {
        return this.color;
    }

    public Long getFavoriteId() {
        return this.favoriteId;
    }

    public boolean isTwoLookAlgorithm() {
        return this.twoLookAlgorithm;
    }

    public boolean isLearned() {
        return this.learned;
    }
}
