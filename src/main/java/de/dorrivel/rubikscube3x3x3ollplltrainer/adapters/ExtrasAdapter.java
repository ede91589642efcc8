/*
 * Lists Case entries as two-text rows: the Case's image string goes in the replace-string view and
 * its moves go in the algorithm view. Rows are recycled but keep no holder, so both TextViews are
 * looked up again on every bind.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;

import java.util.ArrayList;

public class ExtrasAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<Case> items;

    public ExtrasAdapter(Context context, ArrayList<Case> items) {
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
        // Returns the position, not the Case; the Case itself is only reachable through items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Case c = items.get(position);

        if(convertView == null) {
            // A null parent means layout attributes on the row layout's root are not applied.
            convertView = inflater.inflate(R.layout.dialog_add_algorithm_extras_item, null);
        }

        TextView replaceText = (TextView)convertView.findViewById(R.id.dialog_extras_item_replace_string);
        // Both texts are set on every bind, so a recycled row never keeps the previous Case's
        // strings.
        replaceText.setText(c.image);

        TextView algorithmText = (TextView)convertView.findViewById(R.id.dialog_extras_item_algorithm_string);
        algorithmText.setText(c.moves);

        return convertView;
    }
}
