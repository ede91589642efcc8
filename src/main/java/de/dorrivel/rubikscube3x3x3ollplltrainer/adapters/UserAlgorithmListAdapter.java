/*
 * Shows the user's stored Case objects as rows: an optional cube image, the move string, an
 * optional notation line and an optional replacement line. A case with a non-empty name is looked
 * up in LayerRepository. If a group is found, its image is shown and its stored rotation turns
 * both the image and the moves. getView then builds the displayed moves in a fixed order:
 * rotation, then convertForUser, then the replacements (only for named cases), then colouring of
 * parentheses. The repository and converter instances are fetched once in the constructor and
 * shared by every row.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationConverter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;

import java.util.ArrayList;

public class UserAlgorithmListAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<Case> algorithms;
	private SharedPreferences preferences;
	private LayerRepository layerRepository;
	private NotationConverter notationConverter;

	public UserAlgorithmListAdapter(Context context, ArrayList<Case> algorithms)
	{
		this.context = context;
		this.algorithms = algorithms;

		this.layerRepository = LayerRepository.getInstance(context);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.preferences = Prefs.getPreferences(context);
		this.notationConverter = NotationConverter.getInstance();
	}

	@Override
	public int getCount()
	{
		return algorithms.size();
	}

	@Override
	public Object getItem(int position)
	{
		return algorithms.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Unlike position-based ids, this uses Case.id, so an id stays with its case when the list
		// order changes.
		return algorithms.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Case algorithmCase = algorithms.get(position);

		Group group = null;
		// An unnamed case skips the lookup. A named case whose key is not found also leaves group
		// null, and then the image is hidden.
		if (!algorithmCase.name.equals("")) group = layerRepository.getItemByKey(algorithmCase.name);

		if (convertView == null)
		{
			// This a new view
			convertView = inflater.inflate(R.layout.user_algorithmn_list_item, null);

			UserAlgorithmViewHolder holder = new UserAlgorithmViewHolder();
			holder.image = (OPImageView) convertView.findViewById(R.id.user_algorithm_list_item_image);
			holder.algorithmsText = (TextView) convertView.findViewById(R.id.user_algorithm_list_item_algorithms);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.user_algorithm_list_item_description);
			holder.replaceText = (TextView) convertView.findViewById(R.id.user_algorithm_list_item_replace_string);
			holder.replaceContainer = (LinearLayout) convertView.findViewById(R.id.user_algorithm_list_item_replace_container);

			convertView.setTag(R.id.tag_view_holder, holder);
		}
		// A recycled row may carry a changed transparency or horizontal offset from earlier use,
		// so both are reset before binding.
		convertView.setAlpha(1);
		convertView.setX(0);

		UserAlgorithmViewHolder holder = (UserAlgorithmViewHolder) convertView.getTag(R.id.tag_view_holder);

		TextView textView = holder.algorithmsText;
		String algorithm = algorithmCase.moves;

		OPImageView image = holder.image;
		if (group != null)
		{
			image.setImageResource(group.getImageResource());
			image.setVisibility(View.VISIBLE);

			// The rotation stored for this group turns both the picture and the move string, so
			// the image and the text keep the same orientation. A value of 0 leaves the moves as
			// they are and sets the picture unturned, so a recycled row drops its old turn.
			int rotationDegree = Prefs.getSingleLayerRotation(context, group.getName());

			image.setRotation(rotationDegree);

			if (rotationDegree != 0) algorithm = notationConverter.rotate(algorithm, rotationDegree);

			textView.setLines(3);
		}
		else
		{
			image.setVisibility(View.GONE);
		}

		// notation must be non-null, because equals is called on it. An empty value hides the
		// description line.
		if (!algorithmCase.notation.equals(""))
		{
			holder.descriptionText.setText(algorithmCase.notation);
			holder.descriptionText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.descriptionText.setVisibility(View.GONE);
		}

		// Shown only for an unnamed case with a non-empty image string. For example, name "" and
		// image "R" shows "R". A named case hides the container whatever its image value is.
		if (!algorithmCase.name.equals("") || algorithmCase.image.equals(""))
		{
			holder.replaceContainer.setVisibility(View.GONE);
		}
		else
		{
			holder.replaceText.setText(algorithmCase.image);
			holder.replaceContainer.setVisibility(View.VISIBLE);
		}

		// Runs after the rotation, so rotate works on the stored moves and this conversion sees
		// the already rotated string.
		algorithm = notationConverter.convertForUser(algorithm, context);
		if (!algorithmCase.name.equals("")) algorithm = AlgorithmFormatter.applyReplacements(context, algorithm);

		// Colouring comes last, so it applies to the final text after conversion and replacements.
		textView.setText(AlgorithmFormatter.colorizeParentheses(context, algorithm));

		// Set on every bind, so a recycled row reports the position it currently shows.
		convertView.setTag(R.id.tag_user_algorithm_position, position);

		return convertView;
	}

	private class UserAlgorithmViewHolder
	{
		OPImageView image;
		TextView descriptionText;
		TextView algorithmsText;
		TextView replaceText;
		LinearLayout replaceContainer;
	}
}
