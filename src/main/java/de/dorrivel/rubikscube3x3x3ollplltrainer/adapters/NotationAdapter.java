/*
 * Lists notation Phrases as rows. Each row has a drawable chosen by the phrase key, the phrase's
 * notation text, and a description string resource rendered as HTML. Views are recycled through a
 * NotationHolder built once per inflated row and stored under tag_view_holder.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Phrase;

import java.util.ArrayList;

public class NotationAdapter extends BaseAdapter {

    protected class NotationHolder {
        TextView text;
        TextView notation;
        ImageView image;

        /**
         * Finds all three child views once, in the row passed in, so recycled rows skip the
         * lookups.
         */
        public NotationHolder(View view) {
            image = (ImageView)view.findViewById(R.id.notation_image);
            notation = (TextView)view.findViewById(R.id.notation_notation);
            text = (TextView)view.findViewById(R.id.notation_text);
        }
    }

    protected final Context context;
    protected LayoutInflater inflater;
    protected final ArrayList<Phrase> notations;

    public NotationAdapter(Context context, ArrayList<Phrase> notations) {
        this.context = context;
        this.notations = notations;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return notations.size();
    }

    @Override
    public Object getItem(int position) {
        return notations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Phrase notation = notations.get(position);

        if(view == null) {
            view = inflater.inflate(R.layout.notation_list_view, null);
            view.setTag(R.id.tag_view_holder, new NotationHolder(view));
        }

        NotationHolder holder = (NotationHolder)view.getTag(R.id.tag_view_holder);

        // Drawable is looked up by the notation key
        int imageId = context.getResources().getIdentifier("notation_" + notation.key, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable is named notation_ plus the key; key x, for
        // example, looks for notation_x.
        holder.image.setImageResource(imageId);

        holder.notation.setText(notation.text);
        // descriptionResId must be a string resource id, and HTML markup in that string is shown
        // as styled text.
        holder.text.setText(Html.fromHtml(context.getString(notation.descriptionResId)));

        return view;
    }
}
