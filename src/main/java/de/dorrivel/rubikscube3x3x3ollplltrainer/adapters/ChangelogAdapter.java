/*
 * Shows changelog lines as non-clickable rows and picks each row's layout from the string's first
 * character. A leading "#" gives a headline row; any other line gives a plain text row. A fresh
 * row is inflated on every call, so recycling never hands a row of one layout to the other.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;

import java.util.ArrayList;

public class ChangelogAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<String> items;

    public ChangelogAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        String item = items.get(position);
        String prefix = "";

        // The first character is removed as a marker whatever it is, and the rest is trimmed:
        // "#New" becomes headline "New" and "- fixed crash" becomes text "fixed crash". An empty
        // string keeps an empty prefix and becomes an empty text row.
        if(!item.equals("")) {
            prefix = item.substring(0, 1);
            item = item.substring(1).trim();
        }

        // Both layouts must have a TextView as their root, because the inflated row is cast to
        // TextView directly.
        if(prefix.equals("#"))
            rowView = inflater.inflate(R.layout.layout_changelog_item_headline, parent, false);
        else
            rowView = inflater.inflate(R.layout.layout_changelog_item_text, parent, false);

        ((TextView)rowView).setText(item);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position makes all rows non-selectable and ignored by item
        // clicks.
        return false;
    }
}
