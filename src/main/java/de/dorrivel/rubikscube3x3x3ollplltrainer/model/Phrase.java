package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Phrase {
    public String key;
    public String text;
    public int weight;

    public Phrase() {
    }

    public Phrase(String text, int weight) {
        this.text = text;
        // The key is the lower-cased text; a null text throws here.
        this.key = text.toLowerCase();
        this.weight = weight;
    }

    public Phrase(String text, String key, int weight) {
        this.text = text;
        this.key = key.toLowerCase();
        this.weight = weight;
    }
}
