/*
 * Lets the user browse OLL or PLL last-layer cases: first a list of categories, then the cases of
 * one chosen category, and from there open a single case, mark it learned, colour it, mark it as a
 * favourite, start training or create a shortcut. Startup work goes through messageHandler:
 * message 2 builds the category list, message 3 loads the banners, and message 1 rebuilds the case
 * list for selectedCategory. In portrait the two lists slide past each other across the layout's
 * width; in landscape they are not moved. A long press opens an action mode in which taps select
 * categories for a training session instead of opening them.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.LastLayerAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.LastLayerGroupAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;

import java.util.ArrayList;

/**
 * Acts as the callback of its own messageHandler, so every message it posts ends up in
 * handleMessage below.
 */
public class LastLayerActivity extends DrawerActivity implements Handler.Callback, AdapterView.OnItemLongClickListener {

	// Database helper
	private DatabaseHelper database;

    // Layer repository
    private LayerRepository layerRepository;

	// Layer type
	String layerType;

	/**
	 * OLL or PLL heading chosen in initCategories, then used as the suffix of every later title.
	 */
	private String layerTitle;
	/**
	 * When it carries intent_parameter_category_id other than -1, the activity opens directly on
	 * that category's cases, and back then leaves the activity instead of returning to the
	 * categories.
	 */
	private Intent startIntent;
	private FrameLayout categoriesFrame;
	private FrameLayout layersFrame;
	private ListView categoriesList;
	private ListView layersList;
	private LastLayerGroupAdapter categoryAdapter;
	private LastLayerAdapter layerAdapter;
	private ArrayList<Variant> categories;
	/**
	 * Index into categories shared by loadLayers, the drawer entries, the learned toggle and the
	 * extras passed to other screens; it stays 0 until a category is picked or given by the
	 * intent.
	 */
	private int selectedCategory = 0;
	private DrawerLayout mainLayout;
	/**
	 * Handler built with this activity as its callback, so sendEmptyMessage and post defer work to
	 * a later turn of the queue instead of running it inline.
	 */
	private Handler messageHandler = new Handler(this);
	/**
	 * Tracks which list is current; back handling and the shortcut entry both read it.
	 */
	private boolean showingCategories = true;
	/**
	 * True only while the long-press action mode is open; it changes what a category tap does.
	 */
	private boolean selectionMode = false;

	protected AdRequest bannerAdRequest;

	/**
	 * Retries every 500 ms until onCreateOptionsMenu has stored the menu. Waiting matters because
	 * onCreateOptionsMenu calls updateMenu(1), which would otherwise replace the category menu set
	 * here.
	 */
	private Runnable showLayersTask = new Runnable() {
		public void run() {
			if (optionsMenu == null)
				messageHandler.postDelayed(showLayersTask, 500);
			else
				updateMenu(2);
		}
	};

	Menu optionsMenu;

	/**
	 * Sets menuResId and rebuilds the drawer menu: 1 selects the categories menu and 2 the menu of
	 * one category; any other value does nothing.
	 */
	private void updateMenu(int categoryMenu) {
		switch (categoryMenu) {
			case 1: {
				menuResId = R.menu.menu_categories;
				refreshDrawerMenu();

				break;
			}
			case 2: {
				menuResId = R.menu.menu_category;
				refreshDrawerMenu();

				// The favourite entry is looked up only after refreshDrawerMenu, because before
				// that the drawer does not yet hold the menu_category entries.
				TextView markAsFavorite = (TextView) findViewById(R.id.action_category_mark_as_favorite).findViewById(R.id.drawer_menu_entry_text);
				// A non-null favourite id marks the category as a favorite, so the label offers the
				// opposite action.
				markAsFavorite.setText(getString(categories.get(selectedCategory).getFavoriteId() != null ? R.string.mark_as_unfavorite : R.string.mark_as_favorite));

				break;
			}
		}
	}

	/**
	 * Picks the title, action bar icon and category groups by comparing layerType with the two
	 * exact type strings; a value matching neither leaves categories and categoryAdapter
	 * unchanged.
	 */
	private void initCategories() {
		if (layerType.equals("layer_type_oll")) {
            layerTitle = getString(R.string.text_oll_title);

            setTitle(layerTitle);

            if (getActionBar() != null)
				//noinspection deprecation
				getActionBar().setIcon(R.drawable.oll_corners_correct_edge_flipped_01_150x150);

			categories = layerRepository.getOllGroups();
			categoryAdapter = new LastLayerGroupAdapter(LastLayerActivity.this, categories);
		}
		if (layerType.equals("layer_type_pll")) {
            layerTitle = getString(R.string.text_pll_title);
            setTitle(layerTitle);

            if (getActionBar() != null)
				//noinspection deprecation
				getActionBar().setIcon(R.drawable.pll_g_01_150x150);

			categories = layerRepository.getPllGroups();
			categoryAdapter = new LastLayerGroupAdapter(LastLayerActivity.this, categories);
		}

		// Set Adapter
		categoriesList.setAdapter(categoryAdapter);

		// The deep-link branch is posted rather than run inline, so it runs on a later turn of the
		// handler queue.
		if (startIntent != null && startIntent.getIntExtra("intent_parameter_category_id", -1) != -1) {
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					selectedCategory = startIntent.getIntExtra("intent_parameter_category_id", 0);
					loadLayers();
					showingCategories = false;

					// Show the layers frame directly
					if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
						layersFrame.setX(0);
					}
					layersFrame.setVisibility(View.VISIBLE);
					// Uses the same 500 ms polling as showLayersTask itself, so the category menu
					// appears only after the options menu exists.
					messageHandler.postDelayed(showLayersTask, 500);
				}
			});
		} else {
			categoriesFrame.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a new adapter from the selected category on each call; a category with subtitle "Dot"
	 * under heading "OLL" gives the title "Dot - OLL".
	 */
	private void loadLayers() {
		setTitle(categories.get(selectedCategory).getSubtitle() + " - " + layerTitle);
		layerAdapter = new LastLayerAdapter(LastLayerActivity.this, categories.get(selectedCategory));
		layersList.setAdapter(layerAdapter);
	}

	/**
	 * In portrait, over 300 ms, the layers frame slides right by the layout width and is then
	 * hidden, while the categories frame starts one width to the left and slides to 0. In
	 * landscape only the flag and the menu change.
	 */
	private void showCategories() {
		setTitle(getString(R.string.categories_title) + " - " + layerTitle);

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			ViewPropertyAnimator layersAnimator = layersFrame.animate();
			layersAnimator.translationX(mainLayout.getWidth());
			layersAnimator.setDuration(300);
			layersAnimator.withEndAction(new Runnable() {
				@Override
				public void run() {
					layersFrame.setVisibility(View.GONE);
				}
			});

			categoriesFrame.setX(-mainLayout.getWidth());
			categoriesFrame.setVisibility(View.VISIBLE);

			ViewPropertyAnimator categoriesAnimator = categoriesFrame.animate();
			categoriesAnimator.translationX(0);
			categoriesAnimator.setDuration(300);
		}

		showingCategories = true;

		updateMenu(1);
	}

	/**
	 * Mirror of showCategories: in portrait the categories slide left off screen and are hidden,
	 * while the layers frame comes in from one width to the right.
	 */
	private void showLayers() {
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			categoriesFrame.setX(0);

			ViewPropertyAnimator categoriesAnimator = categoriesFrame.animate();
			categoriesAnimator.translationX(-mainLayout.getWidth());
			categoriesAnimator.setDuration(300);
			categoriesAnimator.withEndAction(new Runnable() {
				@Override
				public void run() {
					categoriesFrame.setVisibility(View.GONE);
				}
			});

			layersFrame.setX(mainLayout.getWidth());
			layersFrame.setVisibility(View.VISIBLE);

			ViewPropertyAnimator layersAnimator = layersFrame.animate();
			layersAnimator.translationX(0);
			layersAnimator.setDuration(300);
		}

		showingCategories = false;

		updateMenu(2);
	}

	/**
	 * Message 1 reloads the case list, 2 builds the categories and 3 loads the banners; any other
	 * code returns false and is not handled.
	 */
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case 1: {
				loadLayers();

				return true;
			}
			case 2: {
				initCategories();

				return true;
			}
			case 3: {
				loadBannerAds();

				return true;
			}

		}

		return false;
	}

	/**
	 * Each of the two banner slots is looked up separately and skipped when the current layout
	 * does not contain it.
	 */
	protected void loadBannerAds() {
		View adViewContainer = findViewById(R.id.ad_view_last_layer_list_1);
		if (adViewContainer != null) {
			AdView adView = (AdView) adViewContainer;
			FeatureFlags.loadAd(this, bannerAdRequest, adView);
		}

		adViewContainer = findViewById(R.id.ad_view_last_layer_list_2);
		if (adViewContainer != null) {
			AdView adView = (AdView) adViewContainer;
			FeatureFlags.loadAd(this, bannerAdRequest, adView);
		}
	}

	/**
	 * Request code 1 is the one onClickLayerListItem uses. The refresh needs both adapters, and
	 * message 1 then rebuilds the case list for the same category.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && categoryAdapter != null && layerAdapter != null) {
			categoryAdapter.notifyDataSetChanged();
			layerAdapter.notifyDataSetChanged();

			messageHandler.sendEmptyMessage(1);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * An open drawer is closed first. A deep-linked start always leaves. Otherwise back leaves
	 * from the categories or in landscape, and in portrait it returns from the cases to the
	 * categories.
	 */
	@Override
	public void onBackPressed() {
		if (isDrawerOpen()) {
			super.onBackPressed();
		} else {
			boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

			if (startIntent != null && startIntent.getIntExtra("intent_parameter_category_id", -1) != -1) {
				super.onBackPressed();
			} else {
				if (showingCategories || isLandscape)
					super.onBackPressed();
				else {
					// Refreshes the categories before they slide back in, so changes made while
					// viewing the cases are shown.
					categoryAdapter.notifyDataSetChanged();
					showCategories();
				}
			}
		}
	}

	/**
	 * During selection mode a tap toggles the category's complete flag. The background is chosen
	 * from the old flag, so an incomplete category turns to the selected drawable and is then set
	 * complete. Outside selection mode a tap opens the category.
	 */
	public void onClickCategory(View view) {

		if (selectionMode) {
			int position = (int) view.getTag(R.id.tag_category_position);

			if (!categoryAdapter.isCategoryComplete(position)) {
				//noinspection deprecation
				view.setBackground(getResources().getDrawable(R.drawable.clickable_yellow_element_selected));
			} else {
				//noinspection deprecation
				view.setBackground(getResources().getDrawable(R.drawable.clickable_yellow_element));
			}
			categoryAdapter.setCategoryComplete(position, !categoryAdapter.isCategoryComplete(position));

		} else {

			selectedCategory = (int) view.getTag(R.id.tag_category_position);

			ImageView icon = (ImageView) view.findViewById(R.id.last_layer_group_image);
			// After the press animation, message 1 is queued and showLayers starts the slide at
			// once; the list itself fills on the handler's next turn.
			ViewUtils.animatePressThen(icon, new Runnable() {
				@Override
				public void run() {
					messageHandler.sendEmptyMessage(1);

					showLayers();
				}
			});

		}

	}

	/**
	 * Passes the type, category and case position to SingleLayerActivity and waits for a result
	 * with request code 1, so onActivityResult refreshes the lists when it returns.
	 */
	public void onClickLayerListItem(View view) {
		final int layerPosition = (int) view.getTag(R.id.tag_layer_position);

		ImageView imageViewLearned = (ImageView) view.findViewById(R.id.last_layer_image);

		ViewUtils.animatePressThen(imageViewLearned, new Runnable() {
			@Override
			public void run() {
				Intent singleLayerActivity = new Intent(LastLayerActivity.this, SingleLayerActivity.class);
				singleLayerActivity.putExtra("intent_key_layer_type", layerType);
				singleLayerActivity.putExtra("intent_key_category_position", selectedCategory);
				singleLayerActivity.putExtra("intent_key_layer_position", layerPosition);
				startActivityForResult(singleLayerActivity, 1);
			}
		});
	}

	/**
	 * Flips the learned state of the tapped case, both in the database and in the model, and swaps
	 * its check icon.
	 */
	public void onClickLearnAlgorithmn(View view) {

		final int layerPosition = (int) view.getTag(R.id.tag_layer_position);
		Variant category = categories.get(selectedCategory);
		Group group = category.getItems().get(layerPosition);

		trackEvent("LastLayerActivity", "click", "Algorithm learned");

		// Both the database and the model take !group.isLearned() read before the toggle, so the
		// write must come first; swapping these lines would store the old value.
		database.setLearned(layerType, category.getTitle(), group.getName(), !group.isLearned());
		group.setLearned(!group.isLearned());

		ImageView imageViewLearned = (ImageView) view;
		// Reads the state after the toggle: green when now learned, white when not.
		imageViewLearned.setImageResource(group.isLearned() ? R.drawable.green_check_48x48 : R.drawable.white_check_48x48);

		ViewUtils.animatePressThen(imageViewLearned, new Runnable() {
			@Override
			public void run() {
				// Refreshes the categories after the press animation so their view of learned
				// cases follows the change.
				categoryAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Every view must be found before the queued messages run, because initCategories and
	 * loadBannerAds only run after onCreate returns and use these fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setLayout(R.layout.activity_last_layer, true, R.menu.menu_categories);

		startIntent = getIntent();

		// Database
		database = new DatabaseHelper(this);

        // Repository
        layerRepository = LayerRepository.getInstance(this);

        mainLayout = (DrawerLayout) findViewById(R.id.frame_main_layout_layers);

		// The OLL type is only a default; whenever a start intent exists, its extra replaces it.
		layerType = "layer_type_oll";
		if (startIntent != null) layerType = startIntent.getStringExtra("intent_parameter_layer_type");

		// Get layout components
		categoriesFrame = (FrameLayout) findViewById(R.id.frame_layout_categories);
		categoriesList = (ListView) findViewById(R.id.listview_last_layer_categories);
		categoriesList.setOnItemLongClickListener(this);
		layersFrame = (FrameLayout) findViewById(R.id.frame_layout_list);
		layersList = (ListView) findViewById(R.id.listview_last_layer_list);

		// Message 2 is queued before message 3, so the category list is set up before the banners
		// load.
		messageHandler.sendEmptyMessage(2);

		messageHandler.sendEmptyMessage(3);
	}

	/**
	 * Stores the menu that showLayersTask waits for and resets the drawer to the categories menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		this.optionsMenu = menu;

		updateMenu(1);

		// Return true to display the menu.
		return true;
	}

	/**
	 * Handles the drawer entries; the category entries act on the category at selectedCategory.
	 */
	@Override
	protected void onDrawerMenuEntrySelected(View entryView) {
		super.onDrawerMenuEntrySelected(entryView);

		int viewId = entryView.getId();

		switch (viewId) {
			case R.id.action_category_colorize: {
				final Variant category = categories.get(selectedCategory);
				// The dialog starts at white (255, 255, 255) and previews the first case's image,
				// so the category needs at least one case. The chosen colour is saved per case
				// under "single_layer_colorize_" plus the case name, stored on the model and
				// applied as a tint to each case's drawable.
				Dialogs.showColorFilterDialog(LastLayerActivity.this, category.getItems().get(0).getImageResource(), 255, 255, 255, new Dialogs.ColorChangeListener() {
					@Override
					public void onColorChanged(int r, int g, int b) {
						int color = Color.rgb(r, g, b);

						for (Group group : category.getItems()) {
							Prefs.setIntPreference(LastLayerActivity.this, "single_layer_colorize_" + group.getName(), color);
							group.setColor(color);

							ViewUtils.setDrawableTint(LastLayerActivity.this, group.getImageResource(), color);
						}

						layerAdapter.notifyDataSetChanged();
					}
				});

				break;
			}
			// Toggles between the two states: an existing favourite id is deleted and cleared, and
			// a missing one is created and kept.
			case R.id.action_category_mark_as_favorite: {
				Variant category = categories.get(selectedCategory);

				// The id from insertFavorite is also the key deleteFavorite takes, so it
				// must be kept on the category.
				if (category.getFavoriteId() != null) {
					database.deleteFavorite(category.getFavoriteId());
					category.setFavoriteId(null);
				} else {
					// Stores the category title with 1 as the second argument and keeps the
					// returned id.
					Long favoriteId = database.insertFavorite(category.getTitle(), 1);
					category.setFavoriteId(favoriteId);
				}

				TextView markAsFavorite = (TextView) entryView.findViewById(R.id.drawer_menu_entry_text);
				markAsFavorite.setText(getString(category.getFavoriteId() != null ? R.string.mark_as_unfavorite : R.string.mark_as_favorite));

				break;
			}
			// Starts training with a list holding only the current category's index.
			case R.id.action_category_mark_start_training: {
				trackEvent("Menu", "click", "Training started from category");

				ArrayList<Integer> listEnabledCategories = new ArrayList<>();
				listEnabledCategories.add(selectedCategory);

				Intent intent = new Intent(LastLayerActivity.this, TrainingShowcaseActivity.class);
				intent.setAction("action_start_training_from_categories");
				intent.putExtra("intent_parameter_categories_type", layerType);
				intent.putExtra("intent_parameter_categories_list", listEnabledCategories);
				startActivity(intent);

				break;
			}

			// The event label gets " (Category)" while the categories are showing. The shortcut
			// gets null there and the selected index on the case list.
			case R.id.action_menu_categories_create_shortcut: {
				trackEvent("Shortcut", "creation", layerType + (showingCategories ? " (Category)" : ""));

				if (layerType.equals("layer_type_oll"))
					ShortcutHelper.createOllShortcut(this, showingCategories ? null : selectedCategory);
				if (layerType.equals("layer_type_pll"))
					ShortcutHelper.createPllShortcut(this, showingCategories ? null : selectedCategory);

				break;
			}
		}

	}

	/**
	 * Returns true in both branches, so the long press is consumed. Outside selection mode it
	 * opens the action mode and makes the pressed category the first selection.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		int categoryPosition = (int) view.getTag(R.id.tag_category_position);
		final Variant category = categories.get(categoryPosition);

		if (selectionMode) {
            // In selection mode a long press toggles the category's enabled flag; the background
            // and the complete flag then follow the new value.
            category.setEnabled(!category.isEnabled());

			if (category.isEnabled())
				//noinspection deprecation
				view.setBackground(getResources().getDrawable(R.drawable.clickable_yellow_element_selected));
			else
				//noinspection deprecation
				view.setBackground(getResources().getDrawable(R.drawable.clickable_yellow_element));
			categoryAdapter.setCategoryComplete((int) view.getTag(R.id.tag_category_position), category.isEnabled());

		} else {
			parent.startActionMode(new ActionMode.Callback() {

				@Override
				public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
					actionMode.setTitle(getString(R.string.action_mode_options));

					MenuInflater menuInflater = actionMode.getMenuInflater();
					menuInflater.inflate(R.menu.menu_categories_longclick, menu);

					// Selection mode starts only when the action mode is actually created.
					selectionMode = true;

					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
					// Returning false reports that the menu inflated in onCreateActionMode was not
					// changed.
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_categories_start_training: {
							ArrayList<Integer> listEnabledCategories = new ArrayList<>();
							// Collects the indices of the enabled categories; if none are enabled,
							// a toast is shown and no training starts.
							for (int i = 0; i < categories.size(); i++)
								if (categories.get(i).isEnabled())
									listEnabledCategories.add(i);

							if (listEnabledCategories.size() == 0) {
								Toast.makeText(LastLayerActivity.this, R.string.select_at_leat_one_category, Toast.LENGTH_SHORT).show();
							} else {
								Intent intent = new Intent(LastLayerActivity.this, TrainingShowcaseActivity.class);
								intent.setAction("action_start_training_from_categories");
								intent.putExtra("intent_parameter_categories_type", layerType);
								intent.putExtra("intent_parameter_categories_list", listEnabledCategories);
								startActivity(intent);
							}

							break;
						}
						default: {
							break;
						}
					}

					// Any action item, known or not, ends selection mode and closes the action
					// mode.
					selectionMode = false;
					actionMode.finish();

					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode actionMode) {
					// Closing the action mode, however it happens, clears the enabled and complete
					// flags of every category and redraws the list.
					for (int i = 0; i < categories.size(); i++) {
						categories.get(i).setEnabled(false);
						categoryAdapter.setCategoryComplete(i, false);
					}

					categoryAdapter.notifyDataSetChanged();

					selectionMode = false;
				}
			});
			// The long-pressed category is enabled and marked selected right away, so it counts
			// toward training without a further tap.
			category.setEnabled(true);
			//noinspection deprecation
			view.setBackground(getResources().getDrawable(R.drawable.clickable_yellow_element_selected));
			categoryAdapter.setCategoryComplete((int) view.getTag(R.id.tag_category_position), category.isEnabled());
		}

		return true;
	}
}
