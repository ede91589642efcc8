package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Phrase {
    public String key;
    public String text;
    public int weight;

    public Phrase() {
    }

    public Phrase(String p, int w) {
        this.text = p;
        // The key is the lower-cased text; a null p throws here.
        this.key = p.toLowerCase();
        this.weight = w;
    }

    public Phrase(String p, String k, int w) {
        this.text = p;
        this.key = k.toLowerCase();
        this.weight = w;
    }
}
