/*
 * Binds Variants to category rows. Each row shows the first Group's image, the variant subtitle, a
 * learned count such as "3/7" and a pie of the same ratio, with a selected background when the
 * variant is enabled. The count is read from DatabaseHelper by variant title inside a Runnable
 * posted to handler, so getView returns first and the query runs later on the thread that built
 * the adapter. setCategoryComplete and isCategoryComplete write and read the enabled flag by list
 * index.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.StatsPie;

import java.util.ArrayList;

public class LastLayerGroupAdapter extends BaseAdapter {

    private class LastLayerGroupHolder {
        OPImageView image;
        TextView name;
        TextView count;
        StatsPie pie;
    }

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<Variant> groups;
    private de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper statsDb;
    /**
     * Handler() binds to the Looper of the thread that constructs the adapter, so that thread must
     * have one; the posted count updates run there, not on a background thread.
     */
    private Handler handler = new Handler();

    public LastLayerGroupAdapter(Context context, ArrayList<Variant> groups) {
        this.context = context;
        this.groups = groups;

        statsDb = new de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper(context);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setCategoryComplete(int layerId, boolean complete) {
        // Only the flag changes; the row background follows on its next bind, for example after
        // notifyDataSetChanged.
        groups.get(layerId).setEnabled(complete);
    }

    public boolean isCategoryComplete(int layerId) {
        return groups.get(layerId).isEnabled();
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Variant group = groups.get(position);
        LastLayerGroupHolder holder;

        if(convertView == null) {

            convertView = inflater.inflate(R.layout.last_layer_group_view, null);

            holder = new LastLayerGroupHolder();
            holder.image = (OPImageView)convertView.findViewById(R.id.last_layer_group_image);
            holder.name = (TextView)convertView.findViewById(R.id.last_layer_group_name);
            holder.count = (TextView)convertView.findViewById(R.id.last_layer_group_count);
            holder.pie = (StatsPie)convertView.findViewById(R.id.last_layer_group_count_pie);

            convertView.setTag(R.id.tag_view_holder, holder);
        }

        holder = (LastLayerGroupHolder)convertView.getTag(R.id.tag_view_holder);

        if(group.isEnabled())
            convertView.setBackground(context.getResources().getDrawable(R.drawable.clickable_yellow_element_selected));
        else
            convertView.setBackground(context.getResources().getDrawable(R.drawable.clickable_yellow_element));

        // Each Variant must hold at least one Group, or get(0) throws IndexOutOfBoundsException.
        Group firstItem = group.getItems().get(0);
        holder.image.setOllPllImageId(firstItem.getName());
        holder.name.setText(group.getSubtitle());

        final TextView countView = holder.count;
        // The count text is blanked and the pie hidden before the post, so a recycled row does not
        // show the previous variant's numbers while it waits.
        countView.setText("");
        final StatsPie pie = holder.pie;
        pie.setAlpha(0f);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // With 3 learned of 7 items the row reads "3/7" and the pie gets current 3 and max
                // 7 before turning opaque. If the row is recycled first, the later post for its
                // new position runs afterwards and overwrites these views.
                int countLearned = statsDb.countLearnedByGroupId(group.getTitle());
                int max = group.getItems().size();
                String countString = String.valueOf(countLearned) + "/" + String.valueOf(max);
                countView.setText(countString);
                pie.setCurrentValue((float)countLearned);
                pie.setMaxValue((float) max);
                pie.refresh();
                pie.setAlpha(1f);
            }
        });


        convertView.setTag(R.id.tag_category_position, position);

        return convertView;
    }
}
