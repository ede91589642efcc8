package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

import java.util.ArrayList;

public class Variant {
    /**
     * Boxed Integer constants, unlike the primitive type values they sit beside.
     */
    public static final Integer TYPE_OLL = 1;
    public static final Integer TYPE_PLL = 2;
    private boolean enabled;
    private ArrayList<Group> items;
    /**
     * type, favoriteId and items all stay null until set; items has no empty default, unlike
     * Group's lists.
     */
    private Integer type;
    private String subtitle;
    private String title;
    private Long favoriteId;

    public Integer getType() {
        return this.type;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getTitle() {
        return this.title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItems(ArrayList<Group> items) {
        this.items = items;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFavoriteId(Long favoriteId) {
        this.favoriteId = favoriteId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<Group> getItems() {
        return this.items;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Long getFavoriteId() {
        return this.favoriteId;
    }
}
