/*
 * Public-field holder for a display entry's title, subtitle, description, styled text, icon, link
 * and visibility; icon and visible are boxed, so they read null until set.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.model;

import android.text.Spanned;

public class DisplayItem {
    public String description;
    public Integer icon;
    public String link;
    public Spanned text;
    public String subtitle;
    public String title;
    public Boolean visible;
}
