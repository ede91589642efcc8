/*
 * Holds display text, a lower-cased lookup key and a description resource id; the two-argument
 * constructor derives the key from the text, the three-argument one lower-cases a separate key.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Phrase {
    public String key;
    public String text;
    public int descriptionResId;

    public Phrase() {
    }

    public Phrase(String text, int descriptionResId) {
        this.text = text;
        // The key is the lower-cased text; a null text throws here.
        this.key = text.toLowerCase();
        this.descriptionResId = descriptionResId;
    }

    public Phrase(String text, String key, int descriptionResId) {
        this.text = text;
        // A null key throws here.
        this.key = key.toLowerCase();
        this.descriptionResId = descriptionResId;
    }
}
