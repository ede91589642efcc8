/*
 * Turns a list of Session objects into list rows, each showing the algorithm, the formatted
 * duration and an optional notice. The adapter reads the list it was given on every call, so
 * changes the caller makes to that list appear the next time the list is drawn. Each inflated row
 * stores a view holder under tag_view_holder, and getView reuses it for recycled rows instead of
 * looking up the child views again.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.TimeFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Session;

import java.util.ArrayList;

public class TimerTimeAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Session> items;

	public TimerTimeAdapter(Context context, ArrayList<Session> items)
	{
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		// A null list would throw here, because the count is read straight from the shared list.
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, so it changes when an earlier session is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Session session = items.get(position);
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.timer_time_count_list_item, null);

			// The holder is built only when a row is first inflated. Recycled rows read it back
			// from the tag below, which skips three findViewById lookups.
			TimerTimeViewHolder holder = new TimerTimeViewHolder();

			holder.algorithmText = (TextView) convertView.findViewById(R.id.timer_time_algorithm);
			holder.countText = (TextView) convertView.findViewById(R.id.timer_time_count_text);
			holder.noticeText = (TextView) convertView.findViewById(R.id.timer_time_notice_text);

			convertView.setTag(R.id.tag_view_holder, holder);
		}
		// A recycled row may carry a changed transparency or horizontal offset from its earlier
		// use. Resetting both makes every bound row start fully visible and in place.
		convertView.setAlpha(1);
		convertView.setX(0);

		TimerTimeViewHolder holder = (TimerTimeViewHolder) convertView.getTag(R.id.tag_view_holder);

		TextView algorithmView = holder.algorithmText;
		String algorithm = session.getAlgorithm();

		// An empty algorithm hides the line instead of leaving a blank gap.
		if (!algorithm.equals(""))
		{
			algorithmView.setText(algorithm);
			algorithmView.setVisibility(View.VISIBLE);
		}
		else
		{
			algorithmView.setVisibility(View.GONE);
		}

		// The duration format is decided entirely by TimeFormatter.
		holder.countText.setText(TimeFormatter.formatDuration(session.getDuration()));

		TextView noticeView = holder.noticeText;
		String notice = session.getNotice();

		// Both getAlgorithm and getNotice must return non-null strings, because equals is called
		// on them. Each empty value hides its line.
		if (notice.equals(""))
		{
			noticeView.setVisibility(View.GONE);
		}
		else
		{
			noticeView.setVisibility(View.VISIBLE);
			noticeView.setText(notice);
		}

		return convertView;
	}

	private class TimerTimeViewHolder
	{
		TextView algorithmText;
		TextView countText;
		TextView noticeText;
	}
}
