package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Snapshot;

import java.util.ArrayList;

/**
 * Lists category snapshots; a null list is shown as empty instead of failing.
 */
public class UserAlgorithmCategoryAdapter extends BaseAdapter
{

	protected LayoutInflater inflater;
	protected Context context;

	protected ArrayList<Snapshot> categories;

	public UserAlgorithmCategoryAdapter(Context context, ArrayList<Snapshot> categories)
	{
		this.context = context;
		this.categories = categories;

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return (categories != null ? categories.size() : 0);
	}

	@Override
	public Object getItem(int position)
	{
		// A null or empty list yields null instead of indexing into it.
		return (categories != null && categories.size() > 0) ? categories.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell categories apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Snapshot category = categories.get(position);

		// There is no view holder here; both text views are looked up again on every call.
		if (convertView == null)
		{
			// This a new view we inflate the new layout
			convertView = inflater.inflate(R.layout.user_algorithm_category_list_item, null);
		}

		// Now we can fill the layout with the right values
		TextView tv;

		convertView.setTag(R.id.tag_uacli_item, category);

		tv = (TextView) convertView.findViewById(R.id.uacli_title);
		tv.setText(category.name);

		// Only the category matching the stored selection is bold. The typeface is reset
		// otherwise, so a recycled row does not stay bold. With nothing stored, the id is compared
		// with Prefs.defaultCategoryId.
		if (category.id.equals(Prefs.getLongPreference(context, "custom_settings_own_algorithms_selected_category", Prefs.defaultCategoryId)))
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		else
			tv.setTypeface(null);

		tv = (TextView) convertView.findViewById(R.id.uacli_count);
		// The count column shows the snapshot's time field as a plain number.
		tv.setText(String.valueOf(category.count));

		return convertView;
	}
}
