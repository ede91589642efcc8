/*
 * Renders DisplayItem entries as card rows. The title, subtitle, icon and text of an item each
 * show their view only when non-null, and the item's visible flag picks the card background. Every
 * bind stores the item, and its link and description, as tags on the views, so other code can read
 * them from a tapped view. isEnabled returns false for every position, so the list never treats a
 * row as selectable.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.DisplayItem;

import java.util.ArrayList;

public class TutorialListAdapter extends BaseAdapter
{

	protected LayoutInflater inflater;
	protected Context context;

	protected ArrayList<DisplayItem> items;

	public TutorialListAdapter(Context context, ArrayList<DisplayItem> items)
	{
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it is not stable when items are inserted or removed.
		return position;
	}

	/**
	 * Holds the child views of a row. A null view leaves every field null.
	 */
	protected class TutorialViewHolder
	{
		protected LinearLayout cardContainer;
		protected TextView titleText;
		protected TextView infoText;
		protected ImageView image;
		protected TextView algorithmText;

		public TutorialViewHolder(View v)
		{

			if (v != null)
			{
				this.cardContainer = (LinearLayout) v.findViewById(R.id.tut_list_item_card_container);
				this.titleText = (TextView) v.findViewById(R.id.tut_list_item_title);
				this.infoText = (TextView) v.findViewById(R.id.tut_list_item_infotext);
				this.image = (ImageView) v.findViewById(R.id.tut_list_item_image);
				this.algorithmText = (TextView) v.findViewById(R.id.tut_list_item_algorithm);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DisplayItem item = this.items.get(position);
		TutorialViewHolder holder;

		// First let's verify the convertView is not null
		if (convertView == null)
		{
			// This a new view we inflate the new layout
			convertView = inflater.inflate(R.layout.tut_list_item, null);

			holder = new TutorialViewHolder(convertView);

			// The holder is kept under a keyed tag, so the item tag set below does not overwrite
			// it.
			convertView.setTag(R.id.tag_view_holder, holder);
		}
		else
		{
			holder = (TutorialViewHolder) convertView.getTag(R.id.tag_view_holder);
		}

		// Set on every bind, not only when the row is inflated, so a recycled row always points at
		// the item it now shows.
		convertView.setTag(R.id.tag_tutorial_item, item);

		// visible is a Boolean object: null counts as not visible. Only an explicit true removes
		// the background; null or false gives the white card.
		if (item.visible != null && item.visible)
		{
			holder.cardContainer.setBackgroundDrawable(null);
		}
		else
		{
			holder.cardContainer.setBackgroundResource(R.drawable.card_layout_item_white);
		}

		if (item.title != null)
		{
			holder.titleText.setText(item.title);
			holder.titleText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.titleText.setVisibility(View.GONE);
		}

		if (item.subtitle != null)
		{
			holder.infoText.setText(item.subtitle);
			holder.infoText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.infoText.setVisibility(View.GONE);
		}

		if (item.icon != null)
		{
			// The item's link goes onto the image under tag_algorithm_id, so code reading that tag
			// from the image gets the current item's link.
			holder.image.setTag(R.id.tag_algorithm_id, item.link);
			holder.image.setImageResource(item.icon);
			holder.image.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.image.setVisibility(View.GONE);
		}

		if (item.text != null)
		{
			// The description is stored on the text view under tag_algorithm_string, separately
			// from the displayed text.
			holder.algorithmText.setTag(R.id.tag_algorithm_string, item.description);
			holder.algorithmText.setText(item.text);
			holder.algorithmText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.algorithmText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returning false for every position means the list itself does not treat a row as clickable.
	 * Taps have to be handled by the child views, which carry the tags set in getView.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return (false);
	}
}
