package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.AlgorithmSearchAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Position;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.ScoredPattern;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.AlgorithmSearch;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;

import java.util.ArrayList;

/**
 * Controller for the algorithm search screen. A grid of toggle buttons forms a pattern, and its
 * matches are shown in a results panel that fades in over the search panel.
 */
public class AlgorithmSearchActivity extends DrawerActivity implements Handler.Callback {
  /** The container for the algorithm buttons */
  protected LinearLayout buttonContainer;
  /** The search panel */
  protected FrameLayout searchPanel;
  /** The results of a search */
  protected LinearLayout resultsPanel;
  /** The list with the results of a search */
  protected ListView resultsList;
  /** A view to indicate, that no algorithms matched a pattern */
  protected TextView noResultsText;
  /** The result set of a search */
  protected ArrayList<ScoredPattern> results;
  /** The adapter for the results of a search */
  protected AlgorithmSearchAdapter resultsAdapter;
  
  /** The progress dialog for search processes */
  protected ProgressDialog progressDialog;
  
  /** A matrix with the states of all buttons */
  protected int[][] buttonStates;
  /** The search service for the algorithm search feature */
  protected AlgorithmSearch searchService;
  /** The ad request */
  protected AdRequest bannerAdRequest;
  
  /** A handler */
  protected Handler messageHandler = new Handler(this);
  
  /**
   * Switches to the given panel.
   * @param panel 1 for the search panel, 2 for the results panel
   */
  public void showPanel(int panel) {
    ViewPropertyAnimator searchPanelAnimator = searchPanel.animate();
    ViewPropertyAnimator resultsPanelAnimator = resultsPanel.animate();
    
    // Both panels are visible during the 500 ms cross-fade. The outgoing panel is set to GONE only
    // when its fade ends, so it never vanishes abruptly.
    if (panel == 1) {
      resultsPanelAnimator.setDuration(500).alpha(0).withEndAction(new Runnable() {
        public void run() {
          resultsPanel.setVisibility(View.GONE);
        }
      }).start();
      searchPanel.setVisibility(View.VISIBLE);
      searchPanelAnimator.setDuration(500).alpha(1).start();
    }
    
    if (panel == 2) {
      searchPanelAnimator.setDuration(500).alpha(0).withEndAction(new Runnable() {
        public void run() {
          searchPanel.setVisibility(View.GONE);
        }
      }).start();
      resultsPanel.setVisibility(View.VISIBLE);
      resultsPanelAnimator.setDuration(500).alpha(1).start();
    }
  }
  
  /**
   * Message 1 loads the ad after onCreate. Message 2 runs the search in a later message, after the
   * progress dialog has been shown.
   */
  @Override
  public boolean handleMessage(Message msg) {
    boolean isHandled = true;
    
    switch (msg.what) {
    case 1:
      loadAd();
      break;
    case 2:
      showSearchResults();
      break;
    default:
      isHandled = false;
    }
    
    return isHandled;
  }
  
  /**
   * Sizes the button container to a square fitting the screen.
   */
  protected void adjustButtonContainerSize() {
    // Portrait uses 75% of the width and landscape 65% of the height. For example, 1080x1920 gives
    // an 810 px square, and 1920x1080 gives a 702 px square.
    DisplayMetrics dm = getResources().getDisplayMetrics();
    
    int size;
    if (dm.widthPixels < dm.heightPixels) {
      size =  (int) (dm.widthPixels * 0.75f);
    } else {
      size =  (int) (dm.heightPixels * 0.65f);
    }
    
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
    buttonContainer.setLayoutParams(params);
  }
  
  /**
   * Loads an ad.
   */
  protected void loadAd() {
    AdView adView = (AdView) AlgorithmSearchActivity.this.findViewById(R.id.ad_view_algorithmsearch);
    FeatureFlags.loadAd(this, bannerAdRequest, adView);
  }
  
  /**
   * From the results, back returns to the search panel and keeps the button pattern. Only from the
   * search panel does it leave the screen.
   */
  @Override
  public void onBackPressed() {
    if (resultsPanel.getVisibility() == View.VISIBLE) {
      showPanel(1);
    } else {
      super.onBackPressed();
    }
  }
  
  /**
   * Event consumer for button clicks.
   * @param view the clicked button
   */
  public void onClickButton(View view) {
    trackEvent("AlgorithmSearch", "click", "Search");
    ViewUtils.animatePress(view);
    // The tag holds two single digits. The second digit is the first Position argument, e.g. tag
    // "21" gives Position(1, 2). A non-digit tag makes parseInt throw.
    String id = (String) view.getTag();
    final Position cell = new Position(Integer.parseInt(id.substring(1, 2)), Integer.parseInt(id.substring(0, 1)));
    
    // Each click toggles the cell between 0 and 1 and sets the background to match. Any nonzero
    // state is cleared to 0.
    if (buttonStates[cell.y][cell.x] == 0) {
      buttonStates[cell.y][cell.x] = 1;
      view.setBackgroundResource(R.drawable.algorithm_search_button_pressed);
    } else {
      buttonStates[cell.y][cell.x] = 0;
      view.setBackgroundResource(R.drawable.algorithm_search_button);
    }
  }
  
  /**
   * Event consumer for item clicks.
   * @param view the clicked item
   */
  public void onClickItem(final View view) {
    final String algorithmId = (String) view.getTag(R.id.tag_algorithm_id);
    
    ViewUtils.animatePressThen((ImageView) view.findViewById(R.id.algorithm_search_item_image),
      new Runnable() {
      @Override
      public void run() {
        // The layer reference carries the layer type in its value and the category position in its
        // count, as SingleLayerActivity expects.
        LayerRepository layerRepo = LayerRepository.getInstance(AlgorithmSearchActivity.this);
        Setting layerSetting = layerRepo.getLayerReference(algorithmId);
        
        Intent singleLayerIntent = new Intent(AlgorithmSearchActivity.this, SingleLayerActivity.class);
        singleLayerIntent.putExtra("intent_key_layer_type", layerSetting.getLayerType());
        singleLayerIntent.putExtra("intent_key_category_position", layerSetting.getCategoryPosition());
        singleLayerIntent.putExtra("intent_key_layer_position", layerSetting.getPosition());
        
        AlgorithmSearchActivity.this.startActivity(singleLayerIntent);
      }
    });
  }
  
  /**
   * Event consumer for a click on the "clear" button.
   * @param view the clicked button
   */
  public void onClickReset(View view) {
    trackEvent("AlgorithmSearch", "click", "Reset");
    ViewUtils.animatePress(view);
    // Resets the state matrix and every button background together, so the two stay in step. Each
    // child of the container is treated as a row of buttons.
    buttonStates = AlgorithmSearch.getInstance(this).createEmptyPattern();
    
    for (int i = 0; i < buttonContainer.getChildCount(); i++) {
      ViewGroup row = (ViewGroup) buttonContainer.getChildAt(i);
      
      for (int j = 0; j < row.getChildCount(); j++) {
        row.getChildAt(j).setBackgroundResource(R.drawable.algorithm_search_button);
      }
    }
  }
  
  /**
   * Event consumer for a click on the "search" button.
   * @param view the clicked button
   */
  public void onClickSearch(View view) {
    ViewUtils.animatePressThen(view, new Runnable() {
      public void run() {
        // Show a progress dialog
        progressDialog = new ProgressDialog(AlgorithmSearchActivity.this);
        progressDialog.setMessage("Searching ... Please wait ...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        // Searching in a separate message lets the progress dialog be queued for display before
        // the search runs. The dialog is dismissed in showSearchResults.
        messageHandler.sendEmptyMessage(2);
      }
    });
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    // Width and height swap on rotation, so the square is resized.
    adjustButtonContainerSize();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.activity_algorithmsearch, true, R.menu.menu_algorithmsearch);
    
    // Get the button container
    buttonContainer = (LinearLayout) findViewById(R.id.algorithm_button_main_container);
    
    // Retrieve the screen dimensions and set a reasonable height and width to the button main container
    adjustButtonContainerSize();
    
    // Create the empty pattern matrix
    searchService = AlgorithmSearch.getInstance(this);
    buttonStates = searchService.createEmptyPattern();
    
    // Create references to the panels
    searchPanel = (FrameLayout) findViewById(R.id.algorithmsearch_search);
    resultsPanel = (LinearLayout) findViewById(R.id.algorithmsearch_results_container);
    resultsList = (ListView) findViewById(R.id.algorithmsearch_results);
    noResultsText = (TextView) findViewById(R.id.algorithmsearch_no_results);
    
    // Show a one-time notice
    Notices.showOneTimeNotice(AlgorithmSearchActivity.this, "first_run_search", R.layout.one_time_notice_algorithm_search);
    
    // Message 1 loads the ad once onCreate has returned.
    messageHandler.sendEmptyMessage(1);
  }
  
  @Override
  public void onDrawerMenuEntrySelected(View view) {
    super.onDrawerMenuEntrySelected(view);
    
    switch (view.getId()) {
    case R.id.action_algosearch_create_shortcut: {
      trackEvent("AlgorithmSearch", "Create Shortcut", "Menu");
      trackEvent("Shortcut", "Create Shortcut", "AlgorithmSearch");
      ShortcutHelper.createAlgorithmSearchShortcut(this);
      break;
    }
    
    // Action to set a value for the minimum percentage when searching for algorithms
    case R.id.action_algosearch_set_min_percents: {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      View layout = getLayoutInflater().inflate(R.layout.dialog_simple_entry_decimal_slider, null);
      
      TextView infoText = (TextView) layout.findViewById(R.id.dialog_simple_entry_decimal_infotext);
      infoText.setText(R.string.dialog_infotext_set_min_percents);
      
      final SeekBar bar = (SeekBar) layout.findViewById(R.id.dialog_simple_entry_decimal_slider_value);
      // The value is stored under this key with a default of 80. The seek bar holds whole
      // percents, so any fraction is dropped.
      float currentValue = Prefs.getPreferences(this).getFloat("max_percents_to_reach_on_algorithm_search", 80.0f);
      
      bar.setProgress((int) currentValue);
      
      final TextView valueText = (TextView) layout.findViewById(R.id.dialog_simple_entry_decimal_slider_value_final);
      valueText.setText(String.valueOf(currentValue) + " %");
      
      bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
          // Snaps to multiples of 10, e.g. 87 becomes 80. The setProgress call re-enters this
          // listener at most once, because the snapped value is already a multiple of 10.
          int newValue = (progress / 10) * 10;
          
          seekBar.setProgress(newValue);
          valueText.setText(String.valueOf(newValue) + " %");
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
      });
      
      // Show the dialog and add a apply button
      builder.setTitle(R.string.algorithm_search_set_min_percents)
        .setView(layout)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Saved only on OK, so cancel leaves the stored value unchanged.
            float newValue = bar.getProgress();
            Prefs.getPreferences(AlgorithmSearchActivity.this).edit().putFloat("max_percents_to_reach_on_algorithm_search", newValue).commit();
          }
        });
      
      builder.create().show();
      break;
    }}
  }
  
  /**
   * Shows the search results.
   */
  protected void showSearchResults() {
    // Do the search through the service
    results = searchService.search(buttonStates);
    
    // If there are results, show them; if not show a message, that there are no results
    if (results.size() > 0) {
      // Load the adapter for the result list
      resultsAdapter = new AlgorithmSearchAdapter(this, results);
      
      // The list and the no-results text are toggled opposite each other, so exactly one of them
      // is visible.
      resultsList.setAdapter(resultsAdapter);
      noResultsText.setVisibility(View.GONE);
      resultsList.setVisibility(View.VISIBLE);
    } else {
      // Show the no results message
      resultsList.setVisibility(View.GONE);
      noResultsText.setVisibility(View.VISIBLE);
    }
    
    // Dismissed whether or not anything matched, before switching to the results panel.
    progressDialog.dismiss();
    showPanel(2);
  }
}
