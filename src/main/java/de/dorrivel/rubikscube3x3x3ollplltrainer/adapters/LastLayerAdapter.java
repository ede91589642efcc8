/*
 * Binds the Groups of one Variant to rows. Each row shows the case image turned by its stored
 * rotation, its algorithms as text built for that same rotation with parentheses coloured, and a
 * check icon that is green when learned and white otherwise. Row views are recycled through a
 * holder kept under tag_view_holder. The position is stored under tag_layer_position on both the
 * row and its check icon, so handlers on either can find the Group again.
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
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;

public class LastLayerAdapter extends BaseAdapter {

    private class LastLayerHolder {
        OPImageView image;
        TextView algorithms;
        ImageView learnIcon;
    }

    private LayoutInflater inflater;
    private Context context;
    private Variant group;

    public LastLayerAdapter(Context context, Variant group) {
        this.context = context;
        this.group = group;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The size is asked from the Variant on every call rather than cached, so getCount and
        // getView read the same item list.
        return group.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Group.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Group layer = group.getItems().get(position);
        LastLayerHolder holder;

        if(convertView == null) {

            convertView = inflater.inflate(R.layout.last_layer_view, null);

            holder = new LastLayerHolder();
            holder.image = (OPImageView)convertView.findViewById(R.id.last_layer_image);
            holder.algorithms = (TextView)convertView.findViewById(R.id.last_layer_algorithms);
            holder.learnIcon = (ImageView)convertView.findViewById(R.id.last_layer_learn_algorithmn);

            convertView.setTag(R.id.tag_view_holder, holder);
        }

        holder = (LastLayerHolder)convertView.getTag(R.id.tag_view_holder);

        OPImageView algorithmImageView = holder.image;
        algorithmImageView.setOllPllImageId(layer.getName());

        // This same rotation value is also passed to buildAlgorithmText below. It is set even when
        // it is 0, so a recycled row drops the turn of the case it showed before.
        int rotation = Prefs.getSingleLayerRotation(context, layer.getName());
        algorithmImageView.setRotation(rotation);

        TextView algorithmNameView = holder.algorithms;
        ImageView algorithmLearnIconView = holder.learnIcon;
        // Re-tagged on every bind because a recycled icon may still carry the position of the row
        // it showed before.
        algorithmLearnIconView.setTag(R.id.tag_layer_position, position);

        // Both branches set an image, so a recycled row never keeps the other learned state's
        // check.
        if(layer.isLearned()) {
            algorithmLearnIconView.setImageResource(R.drawable.green_check_48x48);
        } else {
            algorithmLearnIconView.setImageResource(R.drawable.white_check_48x48);
        }

        // Rebuilt on each bind, so a changed rotation preference shows up in both the image and
        // the algorithm text the next time the row is drawn.
        String algorithmString = AlgorithmFormatter.buildAlgorithmText(context, layer.getBaseAlgorithms(), layer.getCases(), "\n", rotation, layer.getName());
        algorithmNameView.setText(AlgorithmFormatter.colorizeParentheses(context, algorithmString));

        convertView.setTag(R.id.tag_layer_position, position);

        return convertView;
    }
}
