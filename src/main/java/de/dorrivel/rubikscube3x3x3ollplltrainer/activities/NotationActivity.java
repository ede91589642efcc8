/*
 * Shows the cube notation list on a drawer screen, with a progress bar that stays visible until
 * the list is filled. onCreate queues message 2 and then message 1, so the list is built from
 * NotationList.allNotations before the banner ad loads, and both happen after onCreate returns. A
 * drawer entry creates a home-screen shortcut to this screen and logs two tracking events.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.NotationAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationList;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Phrase;

import java.util.ArrayList;

public class NotationActivity extends DrawerActivity implements Handler.Callback {
	protected Handler messageHandler = new Handler(this);
	
	protected ProgressBar progressBar;
	protected NotationAdapter notationAdapter;
	protected AdRequest bannerAdRequest;
	private LayoutInflater layoutInflater;
	private ListView listView;
	private ArrayList<Phrase> notations;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.activity_notation, true, R.menu.menu_notation);
		
		this.layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		this.progressBar = (ProgressBar)findViewById(R.id.notation_layout_progress);
		this.listView = (ListView)findViewById(R.id.notation_layout_view_list);
		
		// Messages are handled in the order they are sent, so populating the list (2) comes before
		// loading the ad (1).
		this.messageHandler.sendEmptyMessage(2);
		this.messageHandler.sendEmptyMessage(1);
	}
	
	protected void loadAd() {
		AdView adView = (AdView)findViewById(R.id.ad_view_notation);
		FeatureFlags.loadAd(this, bannerAdRequest, adView);
	}
	
	/**
	 * Builds the adapter over the full notation list, then swaps the progress bar for the list
	 * view.
	 */
	protected void populateList() {
		this.notations = NotationList.allNotations();
		this.notationAdapter = new NotationAdapter(this, this.notations);

		this.listView.setAdapter(this.notationAdapter);
		
		this.progressBar.setVisibility(View.GONE);
		this.listView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case 1:
				loadAd();
				return true;
			case 2:
				populateList();
				return false;
		}
		return false;
	}
	
	@Override
	public void onDrawerMenuEntrySelected(View v) {
		super.onDrawerMenuEntrySelected(v);
		
		switch (v.getId()) {
		// Logs the shortcut action under both the screen's category and the shortcut category
		// before creating the shortcut.
		case R.id.action_notation_create_shortcut:
			trackEvent("Notation", "Create Shortcut", "Menu");
			trackEvent("Shortcut", "Create Shortcut", "Notation");
			ShortcutHelper.createNotationShortcut(this);
			break;
		}
	}
	
}
