/*
 * Public-field record of an algorithm string with its group, image id, name and note.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

public class Algorithm {
    public String algorithm;
    public String group;
    public String imageId;
    public String name;
    public String note;
}
