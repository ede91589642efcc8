/*
 * Builds the quick-access favorites list from progressStore's favorite entries and shows it,
 * together with a button that opens algorithm search. onCreateView sends message 1, and
 * handleMessage answers it by starting LoadFavoritesTask, which runs buildFavorites off the main
 * thread and passes the finished container to showFavorites. Each type 2 entry becomes a
 * single-case row that opens SingleLayerActivity, and each type 1 entry becomes a group row that
 * opens LastLayerActivity. Both activities start with a request code, and onActivityResult sends
 * message 1 again so the list is rebuilt when either returns. onCreate must set layoutInflater and
 * service before buildFavorites runs.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.overview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.AlgorithmSearchActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.LastLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.activities.SingleLayerActivity;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Stats;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.StatsPie;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {

    /**
     * Inflater taken from the context's system service in onCreate; buildFavorites inflates every
     * row and the outer container with it.
     */
    protected LayoutInflater layoutInflater;
    protected ProgressBar progressBar;
    protected TextView noEntriesView;
    protected LinearLayout favoritesContainer;

    /**
     * Repository that resolves a favorite's itemId into a Group, Variant or Setting; set in
     * onCreate.
     */
    protected LayerRepository service;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_list_quickaccess, container, false);
        favoritesContainer = view.findViewById(R.id.view_list_container_favorites);
        progressBar = view.findViewById(R.id.progress_loading_favorites);
        noEntriesView = view.findViewById(R.id.no_entries_favorites);
        view.findViewById(R.id.view_list_algorithm_search).setOnClickListener(buttonClickListener);

        // handleMessage answers message 1 by starting LoadFavoritesTask, so the list is loaded
        // again each time this view is created.
        handler.sendEmptyMessage(1);
        return view;
    }

    /**
     * Loads in three steps: onPreExecute shows the spinner and hides the empty notice,
     * doInBackground builds the rows, and onPostExecute swaps them into the screen.
     */
    protected class LoadFavoritesTask extends AsyncTask<Void, Void, ViewGroup> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            noEntriesView.setVisibility(View.GONE);
        }

        @Override
        protected ViewGroup doInBackground(Void... params) {
            return buildFavorites();
        }

        @Override
        protected void onPostExecute(ViewGroup viewGroup) {
            showFavorites(viewGroup);
        }

        /**
         * Clears favoritesContainer before adding, so a reload replaces the old list instead of
         * appending to it. A null result or a container with no rows, as when getFavorites returns
         * an empty list, shows noEntriesView instead.
         */
        protected void showFavorites(ViewGroup viewGroup) {
            progressBar.setVisibility(View.GONE);

            favoritesContainer.removeAllViews();
            if (viewGroup != null && viewGroup.getChildCount() > 0) {
                noEntriesView.setVisibility(View.GONE);
                favoritesContainer.addView(viewGroup);
            } else {
                noEntriesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates one row per favorite into a fresh LinearLayout and returns it unattached;
     * showFavorites later adds it to the screen. This runs from doInBackground, so the learned
     * counts of group rows are not filled in here but posted to handler.
     */
    protected ViewGroup buildFavorites() {
        ArrayList<Stats> favorites = progressStore.getFavorites();
        LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.linear_layout_container, null);
        for (final Stats stats : favorites) {
            View favoritesView = null;
            // 2: single algorithm favorite, 1: last layer group favorite
            switch (stats.type) {
                case 2:
                    // Passing linearLayout with attachToRoot false gives the row layout params
                    // from that parent without attaching it; the addView after the switch attaches
                    // it.
                    favoritesView = layoutInflater.inflate(R.layout.last_layer_view_favorite, linearLayout, false);

                    // For this type, itemId is a Group key, and the group's name selects both the
                    // image and the stored rotation.
                    Group group = service.getItemByKey(stats.itemId);

                    // The case's stored rotation turns its algorithms the way its image is shown.
                    int rotation = Prefs.getSingleLayerRotation(getContext(), group.getName());

                    OPImageView opImageView = favoritesView.findViewById(R.id.last_layer_image);
                    opImageView.setOllPllImageId(group.getName());

                    ArrayList<String> baseAlgorithms = group.getBaseAlgorithms();
                    ArrayList<Case> cases = group.getCases();
                    // Joins the base algorithms and case data with single spaces and applies the
                    // rotation; the text is then colorized at its parentheses before it is shown.
                    String algorithms = AlgorithmFormatter.buildAlgorithmText(getContext(), baseAlgorithms, cases, " ", rotation, group.getName());

                    TextView algorithmTv = favoritesView.findViewById(R.id.last_layer_algorithms);
                    algorithmTv.setText(AlgorithmFormatter.colorizeParentheses(getContext(), algorithms));

                    // A tap plays the press animation on the row's image and only then opens the
                    // single-case screen for this favorite.
                    favoritesView.findViewById(R.id.last_layer_click_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewUtils.animatePressThen(view.findViewById(R.id.last_layer_image),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            openSingleLayer(stats);
                                        }
                                    });
                        }
                    });

                    ImageView learnIcon = favoritesView.findViewById(R.id.last_layer_learn_algorithmn);
                    // A green check marks a learned case, and a white check marks any other
                    // case.
                    if (group.isLearned()) {
                        learnIcon.setImageResource(R.drawable.green_check_48x48);
                    } else {
                        learnIcon.setImageResource(R.drawable.white_check_48x48);
                    }
                    break;
                case 1:
                    // Group rows are inflated with no parent; the addView after the switch
                    // attaches them.
                    favoritesView = layoutInflater.inflate(R.layout.last_layer_group_view_favorite, null);
                    final Variant variant = service.getGroupById(stats.itemId);
                    // For this type, itemId is a group id; the row shows the image of the
                    // variant's first item and the variant's subtitle.
                    Group firstGroup = variant.getItems().get(0);

                    OPImageView groupImageView = favoritesView.findViewById(R.id.last_layer_group_image);
                    groupImageView.setOllPllImageId(firstGroup.getName());

                    TextView textView = favoritesView.findViewById(R.id.last_layer_group_name);
                    textView.setText(variant.getSubtitle());

                    favoritesView.findViewById(R.id.last_layer_click_container).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ViewUtils.animatePressThen(view.findViewById(R.id.last_layer_group_image),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            openLastLayer(stats);
                                        }
                                    });
                        }
                    });

                    // The count text and the pie stay blank and hidden until the runnable posted
                    // below fills them.
                    final TextView countText = favoritesView.findViewById(R.id.last_layer_group_count);
                    countText.setText("");
                    final StatsPie statsPie = favoritesView.findViewById(R.id.last_layer_group_count_pie);
                    statsPie.setVisibility(View.GONE);

                    // Counts learned cases under the variant's title against the number of items.
                    // For example, 3 learned of 7 gives "3/7" and a pie at 3 of a maximum of 7,
                    // and only then is the pie shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int countDone = progressStore.countLearnedByGroupId(variant.getTitle());
                            int total = variant.getItems().size();

                            String countString = countDone + "/" + total;
                            countText.setText(countString);

                            statsPie.setCurrentValue((float) countDone);
                            statsPie.setMaxValue((float) total);
                            statsPie.refresh();
                            statsPie.setVisibility(View.VISIBLE);
                        }
                    });
            }

            linearLayout.addView(favoritesView);
        }

        return linearLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set here because buildFavorites uses them; onCreate runs before onCreateView,
        // which sends the first load message.
        this.layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.service = LayerRepository.getInstance(getContext());
    }

    /**
     * Opens the group's last-layer screen with its layer type and the index the repository gives
     * for the variant's title; request code 2 makes onActivityResult reload the list.
     */
    protected void openLastLayer(Stats stats) {
        Variant variant = service.getGroupById(stats.itemId);
        // Only TYPE_PLL maps to "layer_type_pll". Every other type ends up as "layer_type_oll".
        String layerType = variant.getType() == Variant.TYPE_OLL ? "layer_type_oll" : "layer_type_oll";
        layerType = variant.getType() == Variant.TYPE_PLL ? "layer_type_pll" : layerType;

        Intent openLastLayer = new Intent(getContext(), LastLayerActivity.class);
        openLastLayer.putExtra("intent_parameter_layer_type", layerType);
        openLastLayer.putExtra("intent_parameter_category_id", service.getGroupIndex(variant.getTitle()));
        startActivityForResult(openLastLayer, 2);
    }

    /**
     * Opens the single-case screen at the layer type, category position and position the
     * repository stores for this key; request code 1 makes onActivityResult reload the list.
     */
    protected void openSingleLayer(Stats stats) {
        Setting setting = service.getLayerReference(stats.itemId);
        Intent openSingleLayer = new Intent(getContext(), SingleLayerActivity.class);
        openSingleLayer.putExtra("intent_key_layer_type", setting.getLayerType());
        openSingleLayer.putExtra("intent_key_category_position", setting.getCategoryPosition());
        openSingleLayer.putExtra("intent_key_layer_position", setting.getPosition());
        startActivityForResult(openSingleLayer, 1);
    }

    @Override
    protected void onViewClicked(View view) {
        // Only the search button is wired to buttonClickListener in this fragment, so its id is
        // the one handled.
        switch (view.getId()) {
            case R.id.view_list_algorithm_search:
                startActivity(new Intent(getContext(), AlgorithmSearchActivity.class));
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                new LoadFavoritesTask().execute();
                return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the favorites whatever the result code, so changes made in the
        // opened screen appear on return; other request codes are ignored.
        switch (requestCode) {
            case 1:
                handler.sendEmptyMessage(1);
                break;
            case 2:
                handler.sendEmptyMessage(1);
                break;
        }
    }
}
