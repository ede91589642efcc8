/*
 * Binds scored patterns to search result rows. Each row shows the pattern's image turned by its
 * stored rotation, its label, its score as a whole percentage, and a marker visible only for
 * mirrored matches. Rows are recycled through a holder kept under the tag_view_holder tag. Each
 * row also carries its pattern name under tag_algorithm_id, so code holding only the row view can
 * recover which pattern it shows.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.ScoredPattern;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;

import java.util.ArrayList;

public class AlgorithmSearchAdapter extends BaseAdapter {

    private class AlgorithmSearchHolder {
        OPImageView image;
        TextView groupName;
        TextView percents;
        ImageView rotated;
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * The list passed to the constructor is stored as given, so callers that change it must call
     * notifyDataSetChanged for the rows to follow.
     */
    private ArrayList<ScoredPattern> items;

    public AlgorithmSearchAdapter(Context context, ArrayList<ScoredPattern> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the ScoredPattern; the pattern itself is
        // reached through items or the row's tag_algorithm_id tag.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ScoredPattern item = items.get(position);
        AlgorithmSearchHolder holder;

        if(convertView == null) {

            // Inflating with a null parent means layout attributes on the row layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.algorithm_search_item, null);

            holder = new AlgorithmSearchHolder();
            holder.image = (OPImageView)convertView.findViewById(R.id.algorithm_search_item_image);
            holder.groupName = (TextView)convertView.findViewById(R.id.algorithm_search_item_groupname);
            holder.percents = (TextView)convertView.findViewById(R.id.algorithm_search_item_percents);
            holder.rotated = (ImageView)convertView.findViewById(R.id.algorithm_search_item_rotated);

            convertView.setTag(R.id.tag_view_holder, holder);
        }

        // Read back for both fresh and recycled rows, so every view below must be set on each call
        // to overwrite the previous row's values.
        holder = (AlgorithmSearchHolder)convertView.getTag(R.id.tag_view_holder);
        // Set ID
        convertView.setTag(R.id.tag_algorithm_id, item.pattern.name);


        OPImageView algorithmImageView = holder.image;
        algorithmImageView.setOllPllImageId(item.pattern.name);
        // The per-pattern rotation stored in preferences is passed straight to setRotation, 0
        // included, so a recycled row drops the turn of the case it showed before.
        int rotation = Prefs.getSingleLayerRotation(context, item.pattern.name);
        algorithmImageView.setRotation(rotation);
        holder.groupName.setText(item.label);
        // %3.0f rounds to a whole number padded to three characters: 87.6 becomes " 88 %", 5.4
        // becomes "  5 %" and 100 stays "100 %".
        holder.percents.setText(String.format("%3.0f", item.score) + " %");
        // Set both ways so a recycled row that last showed a mirrored match loses its marker.
        holder.rotated.setVisibility(item.mirrored ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
