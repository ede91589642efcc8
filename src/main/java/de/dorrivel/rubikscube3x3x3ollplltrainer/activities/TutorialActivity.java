/*
 * Shows a list of tutorial entries read from a raw JSON resource; each entry may carry a title,
 * image, info text and a move sequence, either written literally or taken from a layer looked up
 * in the LayerRepository. The constructor creates a Handler bound to this activity. onCreate sets
 * the layout, gets the repository and the list view, then posts message 1, which handleMessage
 * answers by loading the banner ad. loadTutorials reads layerService and tutorialList, so it must
 * run after onCreate. Tapping a move sequence opens a notation dialog, and tapping an image opens
 * SingleLayerActivity for the tagged layer after a press animation.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.TutorialListAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.DisplayItem;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialActivity extends DrawerActivity implements Handler.Callback {
	protected LayoutInflater layoutInflater;
	protected ListView tutorialList;
	protected Handler messageHandler;
	protected ArrayList<DisplayItem> tutorialItems;
	protected TutorialListAdapter adapter;
	protected AdRequest bannerAdRequest;
	protected LayerRepository layerService;
	
	public TutorialActivity() {
		// Handler(Callback) binds to the looper of the constructing thread, so posted messages
		// come back to handleMessage on that thread.
		messageHandler = new Handler(this);
	}
	
	// Builds the list entries from the "items" array of a raw JSON resource.
	protected void loadTutorials(int resource) {
		// A fresh list on each call means a repeated call replaces the earlier entries instead of
		// appending to them.
		tutorialItems = new ArrayList<>();
		InputStream inputStream = getResources().openRawResource(resource);
		if(inputStream != null) {
			try {
				String jsonString = org.apache.commons.io.IOUtils.toString(inputStream);
				try {
					JSONObject object = new JSONObject(jsonString);
					// Returning here skips the adapter assignment below, so the list view keeps
					// whatever adapter it had, although the finally block still closes the stream.
					if(!object.has("items")) {
						return;
					}
					
					JSONArray jsonArray = object.getJSONArray("items");
					if(jsonArray == null) {
						return;
					}
					
					// Null entries are skipped, so the list can be shorter than the JSON array.
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.getJSONObject(i);
						if(jsonItem == null) {
							continue;
						}
						
						DisplayItem item = new DisplayItem();
						if(jsonItem.has("title") && !jsonItem.isNull("title")) {
							// The JSON holds a string resource name, not text; getIdentifier turns
							// that name into an id in this package, and getString then loads the
							// text.
							int stringRes = getResources().getIdentifier(jsonItem.getString("title"), "string", getPackageName());
							item.title = getString(stringRes);
						}
						
						// Only an explicit true sets visible; false or a missing key leaves the
						// DisplayItem default.
						if(jsonItem.has("plainBackground") && jsonItem.getBoolean("plainBackground")) {
							item.visible = true;
						}
						
						if(jsonItem.has("image") && !jsonItem.isNull("image")) {
							item.icon = getResources().getIdentifier(jsonItem.getString("image"), "drawable", getPackageName());
						}

						
						if(jsonItem.has("infotext") && !jsonItem.isNull("infotext")) {
							int resId = this.getResources().getIdentifier(jsonItem.getString("infotext"), "string", getPackageName());
							item.subtitle = getString(resId);
						}

						if(jsonItem.has("algorithm") && !jsonItem.isNull("algorithm")) {
							String algorithm = jsonItem.getString("algorithm");
							Spanned spanned = AlgorithmFormatter.colorizeParentheses(this, algorithm);
							// description keeps the raw move text and text keeps the version with
							// colored parentheses, so both plain and styled forms are available
							// for the same entry.
							item.description = algorithm;
							item.text = spanned;
						}
						
						// A layer reference replaces the algorithm with the layer's first one.
						if(jsonItem.has("layerId") && !jsonItem.isNull("layerId")) {
							String id = jsonItem.getString("layerId");
							// If the key is unknown, the group is null and any literal algorithm
							// set above stays in place.
							Group group = this.layerService.getItemByKey(id);
							if(group != null) {
								item.link = group.getName();
								// Only the group's first base algorithm is shown, and link carries
								// the group's name.
								item.description = group.getBaseAlgorithms().get(0);
								item.text = AlgorithmFormatter.colorizeParentheses(this, item.description);
							}
						}
						
						tutorialItems.add(item);
						
					}
				} catch (JSONException e) {
					// A parse error stops the loop, but entries added before it are kept, and the
					// adapter below is still built from them.
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// closeQuietly runs on every path, including the early returns and both caught
				// exceptions.
				org.apache.commons.io.IOUtils.closeQuietly(inputStream);
			}
			adapter = new TutorialListAdapter(this, tutorialItems);
			tutorialList.setAdapter(adapter);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 is the one posted from onCreate; any other value returns false, so the Handler
		// treats it as not handled.
		switch(msg.what) {
			case 1: {
				loadAd();			
				return true;
			}

			default:
				return false;
		}
	}
	
	protected void loadAd() {
		AdView adView = (AdView)findViewById(R.id.ad_view_tut2lookollpll);
		FeatureFlags.loadAd(this, bannerAdRequest, adView);
	}
	
	public void onClickAlgorithm(View view) {
		// The tapped view carries its move text as a tag under tag_algorithm_string.
		String algorithm = (String)view.getTag(R.id.tag_algorithm_string);
		ViewUtils.showAlgorithmNotationDialog(this, algorithm);
	}

	public void onClickImage(View view) {
		// The image's tag holds a layer key, and images without one ignore the tap; the variable
		// is final so the Runnable can read it.
		final String layer = (String)view.getTag(R.id.tag_algorithm_id);
		if(layer != null) {
			ViewUtils.animatePressThen(view, new Runnable() {
				@Override
				public void run() {
					LayerRepository layerRepository = LayerRepository.getInstance(TutorialActivity.this);
					Setting reference = layerRepository.getLayerReference(layer);
					Intent intent = new Intent(TutorialActivity.this, SingleLayerActivity.class);
					// The layer reference's type, category position and position travel as separate extras.
					intent.putExtra("intent_key_layer_type", reference.getLayerType());
					intent.putExtra("intent_key_category_position", reference.getCategoryPosition());
					intent.putExtra("intent_key_layer_position", reference.getPosition());
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setLayout(R.layout.activity_tutorials, true, R.menu.menu_tutorial);
		layoutInflater = getLayoutInflater();
		layerService = LayerRepository.getInstance(this);
		tutorialList = (ListView)findViewById(R.id.tut_items_listview);
		// Posting the message defers the ad load until the looper handles it, after onCreate has
		// finished setting up the screen.
		messageHandler.sendEmptyMessage(1);
	}
	
	@Override
	public void onDrawerMenuEntrySelected(View view) {
		super.onDrawerMenuEntrySelected(view);
	}
}
