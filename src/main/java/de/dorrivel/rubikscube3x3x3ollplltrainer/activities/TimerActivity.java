/*
 * A solve timer screen: holding one or both hand pads and letting go starts a stopwatch, and
 * touching the drawer layout or pressing Back while it runs stops it and saves the solve. An
 * optional inspection countdown turns the panel green, yellow and red with pings, then opens a
 * short start window where the pads start the solve. Scrambles are built from preference-chosen
 * notation lists, and saved solves appear in a side drawer for details, reuse, notice editing,
 * sharing and deletion, plus a statistics dialog. Three Runnables share startTime, elapsedTime and
 * the boolean state flags on one Handler, which also routes list loading, refresh, clearing and ad
 * loading by message codes 1 to 5.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.TimerTimeAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationConverter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationList;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.PingPlayer;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.TimeFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Phrase;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Session;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.LightweightStatsDiagram;

import java.util.ArrayList;
import java.util.Random;

public class TimerActivity extends DrawerActivity
        implements	Handler.Callback,
        View.OnTouchListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    // Variables
    // -- Booleans
    private boolean greenShown = false;
    /**
     * Together with greenShown, these flags make each colour stage of the inspection countdown
     * fire only once; resetTiming clears all three so the next inspection shows every stage again.
     */
    private boolean yellowShown = false;
    private boolean redShown = false;

    /**
     * Which pads are held right now. The single pad sets both at once, so the same "both touched"
     * checks serve both layouts; stopAndSave clears them.
     */
    private boolean leftTouched = false;
    private boolean rightTouched = false;

    /**
     * inspectionWaiting is true during the start window after inspection; startTimer and the Back
     * branch clear it, and onBackPressed reads these flags in a fixed order.
     */
    private boolean timerRunning = false;
    private boolean inspectionRunning = false;
    private boolean inspectionWaiting = false;

    /**
     * Length in milliseconds of the start window that startWaitTick counts down once the
     * inspection ends.
     */
    private final int inspectionWaitDuration = 3000; // 3 Sekunden

	// -- Miscellaneous
    PingPlayer countdownFeedback;

    /**
     * Null until setupTimesList or the statistics dialog loads it; set to null again by a save and
     * by closing the drawer, so every later use reloads from the store.
     */
    ArrayList<Session> solveTimes;
    TimerTimeAdapter timesAdapter;

    /**
     * The store behind the times list: saveTime inserts, editTime updates notices, and delete and
     * clear remove entries.
     */
    DatabaseHelper timeStore;

    /**
     * Handler(Callback) binds to the looper of the constructing thread, the main thread for an
     * activity, so every posted tick and message here runs on the UI thread and handleMessage
     * receives the sendEmptyMessage codes.
     */
    Handler messageHandler = new Handler(this);

    /**
     * startTime is the shared origin for all three ticks and each start overwrites it; elapsedTime
     * is rewritten by whichever tick last ran, so the duration saved by stopAndSave is the value
     * of the latest stopwatch tick.
     */
    private long startTime;
    private long elapsedTime;
    /**
     * Inspection length in milliseconds, set when an inspection starts (seconds preference times
     * 1000).
     */
    private long inspectionDuration;

    /**
     * Recomputes the running time from startTime and reposts itself every 50 ms; the chain ends
     * only when stopAndSave or startTimer removes it from messageHandler.
     */
    private Runnable stopwatchTick = new Runnable() {

		@Override
		public void run() {
			elapsedTime = System.currentTimeMillis() - startTime;
			timerText.setText(TimeFormatter.formatDuration(elapsedTime));
			messageHandler.postDelayed(this, 50); // every 50 ms
		}
	};

	/**
	 * Counts inspectionDuration down. With 15 s, the first tick sees about 15000 ms left and turns
	 * green with no ping, near 4950 it turns yellow and pings, near 2450 it turns red and pings,
	 * and at 0 it pings a third time and hands over to startTimerAfterInspection.
	 */
	private Runnable inspectionTick = new Runnable() {

		@Override
		public void run() {
			elapsedTime = System.currentTimeMillis() - startTime;
			long timeLeft = inspectionDuration - elapsedTime;

			// Clamped so the display never shows a negative time when a tick arrives late.
			if (timeLeft < 0) {
				timeLeft = 0;
			}
			timerText.setText(TimeFormatter.formatDuration(timeLeft));

			// The else-if chain changes at most one stage per tick. An inspection shorter than 5 s
			// skips green and starts at yellow or red.
			if(!greenShown && timeLeft >= 5000) {
                showGreenTiming();
			}else if(!yellowShown && timeLeft >= 2500 && timeLeft < 5000) {
                showYellowTiming();
				countdownFeedback.playPing();
			}else if(!redShown && timeLeft >= 0 && timeLeft < 2500) {
                showRedTiming();
				countdownFeedback.playPing();
			}

			// At 0 the tick does not repost, so the countdown ends here on its own.
			if (timeLeft > 0) {
				messageHandler.postDelayed(this, 50); // every 50 ms
			} else {
				countdownFeedback.playPing();
                startTimerAfterInspection();
			}
		}
	};

	/**
	 * Runs the start window after inspection. While it runs the pads are visible and a pad release
	 * starts the solve; if the window runs out first, the layout returns to the inspection button
	 * and a fresh scramble appears.
	 */
	private Runnable startWaitTick = new Runnable() {

		@Override
		public void run() {
			elapsedTime = System.currentTimeMillis() - startTime;
			long timeLeft = inspectionWaitDuration - elapsedTime;

			if (timeLeft < 0) {
				timeLeft = 0;
			}

			// With this preference on, the display is held at zero and the tick does not repost,
			// so the window stays open until a solve starts or Back closes it.
			if(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_inspection_timer_start_wait", false)){
				timerText.setText(TimeFormatter.formatDuration(0));
			}else{
				timerText.setText(TimeFormatter.formatDuration(timeLeft));

				if (timeLeft > 0) {
					messageHandler.postDelayed(this, 50); // every 50 ms
				} else {
					// Inspection is over now
					inspectionWaiting = false;

					// Restore the ui and enable the big hand button
					resetHandLayout();

                    // Start the scrambler
                    updateScrambler();
				}
			}
		}
	};

    // Views
    private TextView timerText;

    /**
     * The single-finger pad. It receives its touches in onTouch and is shown only in single-touch
     * mode.
     */
    private LinearLayout singleHandButton;

    /**
     * Inspection start/stop button with its label and the optional skip button; its container
     * replaces the pads when the inspection preference is on.
     */
    private LinearLayout inspectionTimerButton;
    private TextView inspectionTimerText;
    protected Button skipInspectionButton;

    private LinearLayout leftHandButton;
    private LinearLayout rightHandButton;

    // Layouts
    DrawerLayout timerDrawerLayout;
    /**
     * handButtons hides while the stopwatch runs and runningText takes its place; timerContainer
     * is shifted sideways as the drawer slides.
     */
    LinearLayout handButtons;
    TextView runningText;
    LinearLayout timerContainer;
    LinearLayout timesContainer;
    LinearLayout adContainer;
    LinearLayout containerPanel;

    ListView timesList;

    LinearLayout scramblerContainer;
    TextView scramblerText;
    
    /**
     * At any time setInspectionVisible shows exactly one of these three containers and hides the
     * other two.
     */
    LinearLayout singleHandContainer;
    LinearLayout doubleHandsContainer;
    LinearLayout inspectionContainer;

    // Ads
    AdRequest bannerAdRequest;

    /*
     * METHODS
     */
    private void updateTimerTextAndButtons(){
		// Switches between the running view (pads and times drawer content hidden, running text
		// shown) and the idle view, where the pad backgrounds and pressed states are reset for the
		// next solve.
		if(timerRunning){
			handButtons.setVisibility(View.GONE);
			timesContainer.setVisibility(View.GONE);
			runningText.setVisibility(View.VISIBLE);
		}else{
			runningText.setVisibility(View.GONE);
			handButtons.setVisibility(View.VISIBLE);

			leftHandButton.setBackgroundResource(R.drawable.timer_hand_button);
			leftHandButton.setPressed(false);
			rightHandButton.setBackgroundResource(R.drawable.timer_hand_button);
			rightHandButton.setPressed(false);
			timesContainer.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Runs from message 1 each time the drawer opens, reading all times fresh from the store. It
     * swaps the progress bar for either the "no times" label (null or empty) or the list.
     */
    private void setupTimesList(){
    	// Get times
    	solveTimes = timeStore.getTimes();

    	// Hide ProgressBar and show list or text label
		findViewById(R.id.timer_times_list_progress_bar).setVisibility(View.GONE);

		// With no times the list is left hidden, since onDrawerClosed hides it.
		if(solveTimes == null || solveTimes.size() == 0){
			findViewById(R.id.timer_times_list_no_times_Text).setVisibility(View.VISIBLE);
		}else{
	    	timesList.setVisibility(View.VISIBLE);
		}

		// Set adapter
		timesAdapter = new TimerTimeAdapter(this, solveTimes);
		timesList.setAdapter(timesAdapter);

		// Listeners
		timesList.setOnItemClickListener(this);
		timesList.setOnItemLongClickListener(this);
    }

    /**
     * Used after a single delete (message 2) and after clearing (message 4). Only a loaded, empty
     * list shows the label; in every other case the list is shown.
     */
    private void refreshTimesList(){
    	// Notify adapter
    	if(timesAdapter != null){
        	timesAdapter.notifyDataSetChanged();
        	timesAdapter.notifyDataSetInvalidated();
    	}

    	// Show list or empty text
    	if(solveTimes != null && solveTimes.size() == 0){
    		timesList.setVisibility(View.GONE);
			findViewById(R.id.timer_times_list_no_times_Text).setVisibility(View.VISIBLE);
    	}else{
    		findViewById(R.id.timer_times_list_no_times_Text).setVisibility(View.GONE);
    		timesList.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * The Yes button does not delete directly; it sends message 4, so the deletion runs on a later
     * handler pass.
     */
    private void showClearTimesDialog(){
        // Create alert dialog
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);
        builder.setTitle(R.string.dialog_title_delete)
                .setMessage(R.string.action_timer_activity_ask_clear_times)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageHandler.sendEmptyMessage(4);
                    }
                })
                .setNegativeButton(android.R.string.no, null); // Do nothing

        // Show dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs from message 5, posted in onCreate, so the ad view is looked up after the layout is
     * set.
     */
    private void loadAd(){
		final AdView adView = (AdView)findViewById(R.id.ad_view_timer);

		FeatureFlags.loadAd(TimerActivity.this, bannerAdRequest, adView);
    }

    /**
     * Called from both buttons of the notice dialog or directly when that dialog is off. The
     * scramble text is stored with the solve only when the scrambler preference is on; otherwise
     * the algorithm is saved as empty.
     */
    private void saveTime(long elapsedTime, String label){
		// Save solve
		String algorithm = "";
		// This reads the current scramble text, which may be an algorithm reused from the options
		// menu.
		if(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_show_scrambler", false)){
			algorithm = scramblerText.getText().toString();
		}
		timeStore.insertTime(elapsedTime, label, algorithm);
		// Dropped so that the statistics load the times again, this one included.
		solveTimes = null;

		// Hide timer
    	updateTimerTextAndButtons();

    	// Restore the ui and enable the big hand button
    	resetHandLayout();

        // Start the scrambler
        updateScrambler();
    }

    /**
     * With inspection on, the hint is left alone because timerText shows the countdown. Otherwise
     * the hint follows the held pads: none, one, or both.
     */
    private void updateTouchHint(){
		if(!Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_timer", false)){
			if(leftTouched && rightTouched){
				// When both hands are touching the screen
				timerText.setText(R.string.timer_trigger_release_to_start);
			}else if(!leftTouched && !rightTouched){
				// When no hand is touching the screen
				if(Prefs.getBooleanPreference(this, "action_timer_activity_single_touch", false)){
					timerText.setText(R.string.timer_trigger_finger);
				}else{
					timerText.setText(R.string.timer_trigger_fingers);
				}
			}else{
				// When one (any) fingertip is touching the screen
				timerText.setText(R.string.timer_trigger_one_more_to_go);
			}
		}
    }

    /**
     * Called on a pad release once the required pads are held, after cancelCountdownCallbacks has
     * stopped any countdown tick.
     */
    private void startTimer(){
		// The second hand's release comes while the clock runs; the time runs from the first.
		if(timerRunning) return;
    	timerRunning = true;
		// The solve has begun, so Back stops it instead of closing the start window.
		inspectionWaiting = false;
		startTime = System.currentTimeMillis();
		// Removing before posting keeps a single stopwatch chain.
		// The delay of 0 makes the first repaint happen on a later handler pass, not inline.
		messageHandler.removeCallbacks(stopwatchTick);
		messageHandler.postDelayed(stopwatchTick, 0);

		// The scramble stays hidden during the solve; updateScrambler shows it again after the
		// save.
		scramblerContainer.setVisibility(View.GONE);

		updateTimerTextAndButtons();
    }

    /**
     * Stops the stopwatch chain first, so elapsedTime keeps its last tick value while the dialog
     * waits for input.
     */
    private void stopAndSave(){
		leftTouched = false;
		rightTouched = false;
		timerRunning = false;

		messageHandler.removeCallbacks(stopwatchTick);

		// The notice dialog defaults to on. It cannot be cancelled, so one of its two buttons
		// always runs saveTime: OK saves with the typed notice and Cancel with an empty one.
		if(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_show_notice_dialog", true)){
			// Create alert dialog
			AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);

			final EditText noticeInput = new EditText(this);

			builder.setTitle(R.string.timer_notice_title)
			.setMessage(R.string.timer_notice_message)
			.setView(noticeInput)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveTime(elapsedTime, noticeInput.getText().toString());
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveTime(elapsedTime, "");
				}
			});

			// Show dialog
			AlertDialog dialog = builder.create();
			dialog.show();
		}else{
			// Save solve
			saveTime(elapsedTime, "");
		}
    }

    /**
     * A null session is ignored. The input starts with the current notice so the user edits rather
     * than retypes it.
     */
    protected void editTime(final Session session){
    	if(session != null){
    		// Create alert dialog
    		AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);

    		final EditText noticeInput = new EditText(this);
    		noticeInput.setText(session.getNotice());

    		builder.setTitle(R.string.timer_notice_title)
    		.setMessage(R.string.timer_notice_message)
    		.setView(noticeInput)
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// The store entry is found by the session's id; message 1 then reloads
    				// the whole list so the new notice shows.
    				timeStore.updateTimeNotice(session.getId(), noticeInput.getText().toString());
    				messageHandler.sendEmptyMessage(1);
    			}
    		})
    		.setNegativeButton(android.R.string.cancel, null); // Do nothing

    		// Show dialog
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
    }

    /**
     * True asks for the inspection button, which appears only when the inspection preference is
     * on. False, or inspection off, shows the single or double pad container according to the
     * single-touch preference.
     */
    protected void setInspectionVisible(boolean visible){
        if(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_timer", false) && visible){
            singleHandContainer.setVisibility(View.GONE);
            doubleHandsContainer.setVisibility(View.GONE);
            inspectionContainer.setVisibility(View.VISIBLE);
        }else{
            final boolean singleTouchEnabled = Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_single_touch", false);
            inspectionContainer.setVisibility(View.GONE);
            if(singleTouchEnabled){
                doubleHandsContainer.setVisibility(View.GONE);
                singleHandContainer.setVisibility(View.VISIBLE);
            }else{
                singleHandContainer.setVisibility(View.GONE);
                doubleHandsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setContainerBackground(int background){
        containerPanel.setBackgroundResource(background);
    }

	/**
	 * Message codes: 1 loads the list, 2 refreshes it, 3 asks before clearing, 4 clears, 5 loads
	 * the ad. Returning false lets Handler also call its own handleMessage, which does nothing for
	 * a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message m) {
		switch(m.what){
			case 1:{
				// Load times into list
				setupTimesList();
				break;
			}case 2:{
	    		// Refresh times list
	    		refreshTimesList();
	    		break;
	    	}case 3:{
	    		// Show clear timers dialog
	    		showClearTimesDialog();
	    		break;
	    	}case 4:{
	    		// Clear timers
	    		timeStore.deleteAllTimes();
	    		if(solveTimes != null){
		    		solveTimes.clear();
		    		refreshTimesList();
	    		}
	    		break;
	    	}case 5:{
				// Load ad
				loadAd();
	    		break;
	    	}default:{

			}
		}
		return false;
    }

    /**
     * Builds the listener on timerDrawerLayout that loads, shifts and unloads the times list.
     * timerDrawerLayout must already be set when this runs.
     */
    protected void setupTimesDrawer(){
		// Create drawer
		android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, timerDrawerLayout, null, 0, 0){

			// Opening the drawer triggers a fresh load through message 1.
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				messageHandler.sendEmptyMessage(1);
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Moves the timer opposite to the drawer. For example, slideOffset 0.5 gives 250 *
				// 0.5 * -1 = -125 px, and a fully open drawer gives -250 px.
				float maximumMoveTranslation = 250;
				float actualMoveTranslation = maximumMoveTranslation * slideOffset * -1;
				timerContainer.setTranslationX(actualMoveTranslation);
			}

			// Returns the drawer to its loading state (list and label hidden, progress bar shown)
			// and drops the loaded times, so the next opening reloads them.
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);

				findViewById(R.id.timer_times_list).setVisibility(View.GONE);
				findViewById(R.id.timer_times_list_no_times_Text).setVisibility(View.GONE);
				findViewById(R.id.timer_times_list_progress_bar).setVisibility(View.VISIBLE);

				if(solveTimes != null){
					solveTimes.clear();
					solveTimes = null;
				}
			}
		};
		// This toggle becomes the drawer's only listener; the open, slide and close hooks above
		// depend on it.
		timerDrawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void refreshDrawerMenu(){
    	// The Runnable syncs the two checkbox menu entries with their preferences, using the same
    	// defaults as the rest of the file: single touch off, notice dialog on.
    	super.populateDrawerMenu(new Runnable() {
			
			@Override
			public void run() {
		    	// Set checkbox states
		    	CheckBox cb = (CheckBox) findViewById(R.id.action_timer_activity_single_touch).findViewById(R.id.drawer_menu_entry_text);
		    	cb.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_single_touch", false));
		    	
		    	cb = (CheckBox) findViewById(R.id.action_timer_activity_show_notice_dialog).findViewById(R.id.drawer_menu_entry_text);
		    	cb.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_show_notice_dialog", true));
			}
		});
    }

    /**
     * Both ticks write timerText and elapsedTime. A start-wait tick left running would overwrite
     * the stopwatch display and, when it ends, reset the layout during the solve, so this runs
     * before every startTimer.
     */
    protected void cancelCountdownCallbacks(){
        // Stop inspection timer
        messageHandler.removeCallbacks(inspectionTick);

        // Stop inspection start wait timer
        messageHandler.removeCallbacks(startWaitTick);
    }

    /*
     * INHERITED METHODS
     */
	@Override
	public void onBackPressed() {
		// Close drawer, stop timer or cancel inspection time
		if(timerDrawerLayout.isDrawerOpen(timesContainer)){
			// The order of the checks decides what back does. The timerDrawerLayout check comes first,
			// then a running inspection, the start-wait window and a running solve. The default
			// action only runs when none of these apply.
			timerDrawerLayout.closeDrawer(timesContainer);
		}else if(inspectionRunning){
			// Passing null turns the inspection off without bringing the scrambler back, because
			// the scrambler is reshown only for a real button view.
			onClickInspectionTimerButton(null);
		}else if(inspectionWaiting){
            // Stop waiting
            messageHandler.removeCallbacks(startWaitTick);
    		// Closing the window early restores the same state as letting startWaitTick run out.
    		inspectionWaiting = false;

			// Restore the ui and enable the big hand button
			resetHandLayout();

            // Start the scrambler
            updateScrambler();
		}else if(timerRunning){
			// Back during a solve behaves like touching the screen: stop and save.
			stopAndSave();
		}else{
			// Default action
			super.onBackPressed();
		}
	}

	/*
	 * CLICK HANDLERS
	 */
	public void onClickClearTimes(View v){
		trackEvent("Timer", "Clear Times", "Menu");

		// The confirmation dialog is opened through handler message 3, not inline.
		messageHandler.sendEmptyMessage(3);
	}

	/**
	 * Toggles the inspection on inspectionRunning. Removing inspectionTick first keeps one
	 * countdown chain at most, whichever branch runs.
	 */
	public void onClickInspectionTimerButton(View v){
		trackEvent("Timer", "InspectionTime", "Button");

		messageHandler.removeCallbacks(inspectionTick);

		if(inspectionRunning){
			inspectionRunning = false;
			inspectionTimerText.setText(R.string.start_inspection_time);
			skipInspectionButton.setVisibility(View.GONE);

            // Handle scrambler
            if(isScramblerEnabled() && v != null){
                scramblerContainer.setVisibility(View.VISIBLE);
            }

            // Clears the stage flags and turns the panel white, so the next inspection shows
            // green, yellow and red again.
            resetTiming();
		}else{
			inspectionRunning = true;
			scramblerContainer.setVisibility(View.GONE);
			inspectionTimerText.setText(R.string.stop_inspection_time);
			if(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_skip_button", false)){
				skipInspectionButton.setVisibility(View.VISIBLE);
			}

			// A stored value of zero or less falls back to 15 s; for example, 8 becomes 8 * 1000 =
			// 8000 ms.
			inspectionDuration = Prefs.getIntDefaultZero(TimerActivity.this, "action_timer_activity_inspection_seconds");
			if(inspectionDuration <= 0){
				inspectionDuration = 15;
			}

			inspectionDuration *= 1000; // Convert seconds to miliseconds
			startTime = System.currentTimeMillis();
			// Posted with no delay so the first tick runs on the next handler pass, and startTime
			// was set just before.
			messageHandler.postDelayed(inspectionTick, 0);
		}
	}

	/**
	 * Only reachable while inspecting, since the skip button is shown only in that state; the
	 * hand-over then turns the running inspection off.
	 */
	public void onClickSkipInspection(View v){
        startTimerAfterInspection();
	}

    /**
     * Does nothing while a solve or inspection runs. A null view comes from updateScrambler and
     * skips the tracking and the press animation.
     */
    public void onClickTimerScrambler(View v){
		if(timerRunning || inspectionRunning) return;

    	if(v != null){
    		// Refresh scrambler
    		trackEvent("Timer", "Scrambler", "Refresh");

    		// Animate press of scrambler text
    		ViewUtils.animatePress(scramblerText);
    	}

		// Create new Random object
		Random random = new Random();

		// Get the scrambler length from preferences
		int notationLength = Prefs.getIntDefaultZero(TimerActivity.this, "action_timer_activity_show_scrambler_length");

		// Get notations to use
		ArrayList<Phrase> notations = new ArrayList<Phrase>();
		// The scrambler dialog turns "ups" back on when all three are unchecked, so these
		// preferences are never saved all off.
		if(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_ups", true)){
			notations.addAll(NotationList.baseNotations());
		}
		if(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_downs", true)){
			notations.addAll(NotationList.wideNotations());
		}
		if(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_rotations", true)){
			notations.addAll(NotationList.rotationNotations());
		}
		int notationCount = notations.size();


        // Generate scramble
		scramblerText.setText("");
        ArrayList<String> notationsToJoin = new ArrayList<String>();
		for(int i = 0; i < notationLength; i++){
			// Pick a random notation from the list
			String notation = notations.get(random.nextInt(notationCount)).text.split(",")[0];

			// Don't allow same face notations to follow one after another
			if(i > 0 && notationsToJoin.get(i - 1).charAt(0) == notation.charAt(0)){
				i--;
				continue;
			}

            // Add notation
            notationsToJoin.add(notation);
		}

        // Join all notations with spaces
        String scramble = TextUtils.join(" ", notationsToJoin).trim();

        // Convert and show the notation
		scramble = NotationConverter.getInstance().convertForUser(scramble, this);

		// Show scramble
		scramblerText.setText(scramble);
    }

	/**
	 * Loads the times if the drawer has not. With fewer than two solves an info dialog is shown
	 * instead of statistics. A null view means a menu call, which also sets the tracked label.
	 */
	public void onClickTimerStatisticsClick(View v) {
		// Lazy load times
		if(solveTimes == null){
			solveTimes = timeStore.getTimes();
		}

		if(solveTimes != null && solveTimes.size() < 2){
            trackEvent("Timer", "Statistics", v == null ? "Menu" : "Icon");

        	// Create alert dialog
        	AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);
        	builder.setTitle(R.string.action_timer_activity_show_statistics)
	        	.setMessage(R.string.timer_no_statistics_data)
	        	.setPositiveButton(android.R.string.ok, null);

        	// Show dialog
        	AlertDialog dialog = builder.create();
        	dialog.show();
		}else{
			// Show statistics dialog
			messageHandler.post(new Runnable() {

				@Override
				public void run() {
					// Get layout inflater
					LayoutInflater inflater = (LayoutInflater) TimerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					// Create alert dialog
					AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);

					// Inflate statistics layout
					final LinearLayout inflatedLayout = (LinearLayout)  inflater.inflate(R.layout.time_activity_dialog_statistics, null);

					// Initialize the lightweight statistics diagram
					LightweightStatsDiagram statsDiagram = (LightweightStatsDiagram) inflatedLayout.findViewById(R.id.timer_statistics_diagram);

					// Fill diagram with entries
					long best = 0;
					// best stays 0 until the first duration, so 0 means "unset". The sub-totals
					// sum the first three, five and ten entries in the order getTimes returns.
					long total = 0;
					long totalThree = 0;
					long totalFive = 0;
					long totalTen = 0;
		           	int timesSize = solveTimes.size();
		           	Session solveTime;
		           	for(int i = 0; i < timesSize; i++){
		           		solveTime = solveTimes.get(i);

		           		if(best == 0 || solveTime.getDuration() < best){
		           			best = solveTime.getDuration();
		           		}

		           		if(i < 3){
		           			totalThree += solveTime.getDuration();
		           		}

		           		if(i < 5){
		           			totalFive += solveTime.getDuration();
		           		}

		           		if(i < 10){
		           			totalTen += solveTime.getDuration();
		           		}

		           		statsDiagram.insertValue(solveTime.getDuration(), 0);

		           		total += solveTime.getDuration();
		           	}

		           	// Calculate average time
		           	long average = total / timesSize;
		           	long averageThree = totalThree / Math.min(3, timesSize);
		           	long averageFive = totalFive / Math.min(5, timesSize);
		           	long averageTen = totalTen / Math.min(10, timesSize);

		           	// Put values in string
		           	TextView bestTimeTextView = (TextView) inflatedLayout.findViewById(R.id.timer_statistics_best_time);
		           	bestTimeTextView.setText(TimeFormatter.formatDuration(best));

					TextView averageTextView = (TextView) inflatedLayout.findViewById(R.id.timer_statistics_avg_time);
					averageTextView.setText(TimeFormatter.formatDuration(average));

		           	TextView averageThreeTextView = (TextView) inflatedLayout.findViewById(R.id.timer_statistics_avg_time_three);
					averageThreeTextView.setText(TimeFormatter.formatDuration(averageThree));

		           	TextView averageFiveTextView = (TextView) inflatedLayout.findViewById(R.id.timer_statistics_avg_time_five);
					averageFiveTextView.setText(TimeFormatter.formatDuration(averageFive));

					TextView averageTenTextView = (TextView) inflatedLayout.findViewById(R.id.timer_statistics_avg_time_ten);
					averageTenTextView.setText(TimeFormatter.formatDuration(averageTen));

					// Setup the Dialog
					builder.setTitle(R.string.action_timer_activity_show_statistics)
						.setView(inflatedLayout)
						.setPositiveButton(android.R.string.ok, null);

					// Show dialog
		        	AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
		}
	}

	/*
	 * INHERITED METHODS
	 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: updateTouchHint needs timerText, updateScrambler
        // needs the scrambler views, and resetHandLayout needs the three pad containers, so each
        // call follows its lookups.
        super.onCreate(savedInstanceState);

		// Apply layout
		setLayout(R.layout.activity_timer, true, R.menu.menu_timerlist);

		// Set correct icon in actionbar
		if(getActionBar() != null){
			getActionBar().setIcon(R.drawable.timer_150x150);
		}

    	// Initialize classes
        timeStore = new DatabaseHelper(this);
        // countdownFeedback must exist before any inspection tick pings. Message 5 below runs the
        // ad load on a later handler pass, after onCreate has finished.
        countdownFeedback = new PingPlayer(this);

		// Load ad
		messageHandler.sendEmptyMessage(5);

		// Load layouts
    	containerPanel = (LinearLayout) findViewById(R.id.container_panel);
		timerDrawerLayout = (DrawerLayout) findViewById(R.id.timer_main_layout);
		// Needs timerDrawerLayout, so it follows this lookup.
		setupTimesDrawer();

		// Register drawer layout as touch listener (to notice touch)
		timerDrawerLayout.setOnTouchListener(this);

		// Views used by updateTimerTextAndButtons and by the drawer slide.
		handButtons = (LinearLayout) findViewById(R.id.timer_hand_buttons);

        singleHandContainer = (LinearLayout) findViewById(R.id.timer_container_single_hand);

        doubleHandsContainer = (LinearLayout) findViewById(R.id.timer_container_double_hands);

        inspectionContainer = (LinearLayout) findViewById(R.id.timer_container_inspection_timer);

		runningText = (TextView) findViewById(R.id.timer_running_text);
		timerContainer = (LinearLayout) findViewById(R.id.timer_timer_container);
		timesContainer = (LinearLayout) findViewById(R.id.timer_times_container);
		adContainer = (LinearLayout) findViewById(R.id.timer_adview_container);
        timerText = (TextView) findViewById(R.id.timer_window_text);
		// Sets the initial hint (finger or fingers) as soon as timerText is known.
		updateTouchHint();

        singleHandButton = (LinearLayout) findViewById(R.id.timer_hand_single);
        // Every pad sends its touches to onTouch, which tells them apart by id.
        singleHandButton.setOnTouchListener(this);

        inspectionTimerButton = (LinearLayout) findViewById(R.id.timer_inspection_timer);
        inspectionTimerText = (TextView) findViewById(R.id.timer_inspection_timer_text);
        skipInspectionButton = (Button) findViewById(R.id.timer_skip_inspection);

        leftHandButton = (LinearLayout) findViewById(R.id.timer_hand_left);
        leftHandButton.setOnTouchListener(this);

        rightHandButton = (LinearLayout) findViewById(R.id.timer_hand_right);
        rightHandButton.setOnTouchListener(this);

		timesList = (ListView) findViewById(R.id.timer_times_list);

        scramblerContainer = (LinearLayout) findViewById(R.id.timer_scrambler_container);

        // The last two calls here build the first scramble and choose which pad or inspection
        // container shows at start.
        scramblerText = (TextView) findViewById(R.id.timer_scrambler_text);

        // Generate scrambler
        updateScrambler();

		// Reset timing of hand layout
		resetHandLayout();
    }

    @Override
	protected void onDrawerMenuEntrySelected(View view) {
		super.onDrawerMenuEntrySelected(view);

		// Menu entries are matched by id: some open settings dialogs, and two toggle checkbox
		// preferences in place.
		switch(view.getId()){
			case R.id.action_timer_activity_clear_times: {
				onClickClearTimes(null);
				break;
			}case R.id.action_timer_activity_create_shortcut: {
				trackEvent("Timer", "Create Shortcut", "Menu");
				trackEvent("Shortcut", "Create Shortcut", "Timer");
				ShortcutHelper.createTimerShortcut(this);
				break;
			}case R.id.action_timer_activity_inspection_timer: {
				trackEvent("Timer", "Menu", "InspectionTime");

				// Create alert dialog
				AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);

				// Inflate dialog
				View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_inspection_time, null);
				final CheckBox useCB = (CheckBox) dialogLayout.findViewById(R.id.dialog_inspection_time_use);
				useCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_timer", false));

				final CheckBox showSkipCB = (CheckBox) dialogLayout.findViewById(R.id.dialog_inspection_show_skip_inspection_button);
				showSkipCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_skip_button", false));

                final CheckBox startWaitCB = (CheckBox) dialogLayout.findViewById(R.id.dialog_inspection_time_start_wait);
                startWaitCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_inspection_timer_start_wait", false));

				final EditText secondsEditText = (EditText) dialogLayout.findViewById(R.id.dialog_inspection_time_seconds);
				// A stored 0 is shown as the 15-second default, the same fallback
				// onClickInspectionTimerButton applies.
				String storedSeconds = String.valueOf(Prefs.getIntDefaultZero(TimerActivity.this, "action_timer_activity_inspection_seconds"));
				if(storedSeconds.equals("") || storedSeconds.equals("0")){
					storedSeconds = String.valueOf(15);
				}
				secondsEditText.setText(storedSeconds);

				// Setup the Dialog
				builder.setTitle(R.string.action_timer_activity_inspection_timer)
					.setView(dialogLayout)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Handle use inspection time
							boolean use = useCB.isChecked();
							Prefs.setBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_timer", use);


							boolean showSkip = showSkipCB.isChecked();
							Prefs.setBooleanPreference(TimerActivity.this, "action_timer_activity_inspection_skip_button", showSkip);

                            boolean startWait = startWaitCB.isChecked();
                            Prefs.setBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_inspection_timer_start_wait", startWait);

							// Handle seconds
							String seconds = secondsEditText.getText().toString();
							// An empty field or "0" is saved as 15, so the stored seconds are
							// positive for any other number entered.
							if(seconds.equals("") || seconds.equals("0")){
								seconds = String.valueOf(15);
							}
							int inspectionSeconds = Integer.parseInt(seconds);
							Prefs.setIntPreference(TimerActivity.this, "action_timer_activity_inspection_seconds", inspectionSeconds);

                            // Refresh UI
                            resetHandLayout();
                            updateTouchHint();
						}
					})
					.setNegativeButton(android.R.string.cancel, null); // Do nothing

				// Show dialog
				AlertDialog dialog = builder.create();
				dialog.show();

        		break;
        	}case R.id.action_timer_activity_show_notice_dialog: {
				// --> "Show alert dialog after timing"
        		CheckBox cb = (CheckBox) view.findViewById(R.id.drawer_menu_entry_text);

				trackEvent("Timer", "Menu", "ShowNoticeDialog");

				// The tap lands on the menu row, so the checkbox is flipped here by hand and the
				// new state stored.
				boolean checked = !cb.isChecked();
				cb.setChecked(checked);
				Prefs.setBooleanPreference(TimerActivity.this, "action_timer_activity_show_notice_dialog", checked);

				break;
			}case R.id.action_timer_activity_show_scrambler: {
                // Open show scrambler dialog
                trackEvent("Timer", "Menu", "Scrambler");

                // Create alert dialog
                AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);

                // Inflate dialog
                View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_scrambler, null);
                final CheckBox useCB = (CheckBox) dialogLayout.findViewById(R.id.dialog_scrambler_use);
                useCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_show_scrambler", false));

				final CheckBox uppercaseCB = (CheckBox) dialogLayout.findViewById(R.id.dialog_scrambler_use_ups);
                uppercaseCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_ups", true));

				final CheckBox downcaseCB = (CheckBox)dialogLayout.findViewById(R.id.dialog_scrambler_use_downs);
				downcaseCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_downs", true));

				final CheckBox rotateCB = (CheckBox)dialogLayout.findViewById(R.id.dialog_scrambler_use_rotations);
				rotateCB.setChecked(Prefs.getBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_rotations", true));

				final EditText lengthEditText = (EditText) dialogLayout.findViewById(R.id.dialog_scrambler_length);
				// A stored 0 is shown as the default length of 20.
				String storedLength = String.valueOf(Prefs.getIntDefaultZero(TimerActivity.this, "action_timer_activity_show_scrambler_length"));
				if(storedLength.equals("") || storedLength.equals("0")){
                    storedLength = String.valueOf(20);
				}
				lengthEditText.setText(storedLength);

                // Setup the Dialog
                builder.setTitle(R.string.action_timer_activity_show_scrambler)
                        .setView(dialogLayout)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Handle use scrambler
                                boolean use = useCB.isChecked();
                                Prefs.setBooleanPreference(TimerActivity.this, "action_timer_activity_show_scrambler", use);

								// Handle uppercase notations
								boolean ups = uppercaseCB.isChecked();
								Prefs.setBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_ups", ups);

								// Handle lowercase notations
								boolean downs = downcaseCB.isChecked();
								Prefs.setBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_downs", downs);

								// Handle rotations
								boolean rotations = rotateCB.isChecked();
								// If all three notation groups are unchecked, "ups" is switched
								// back on in the preferences (the dialog checkbox is not changed)
								// and a toast explains it.
								Prefs.setBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_rotations", rotations);

								// Show notification when no notations enabled
								if(ups || downs || rotations){
									// At least one notation was selected
								}else{
									// All notations disabled -> enable ups
									Prefs.setBooleanPreference(TimerActivity.this, "custom_settings_action_timer_activity_scrambler_use_ups", true);

									// Show message
									Toast.makeText(TimerActivity.this, getString(R.string.timer_no_use_notations), Toast.LENGTH_SHORT).show();
								}

                                // Handle algorithm length
                                String length = lengthEditText.getText().toString();
                                if(length.equals("") || length.equals("0")){
                                    length = String.valueOf(20);
                                }
                                // An empty field or "0" means 20. Larger values are capped, so
                                // "80" is stored as 50.
                                int scramblerLength = Integer.parseInt(length);

                                // Check maximum length
                                if(scramblerLength > 50){
                                    scramblerLength = 50;
                                }
                                // updateScrambler then builds a new scramble with the saved
                                // settings, or hides it when the scrambler is off.
                                Prefs.setIntPreference(TimerActivity.this, "action_timer_activity_show_scrambler_length", scramblerLength);

                                // Refresh scrambler
                                updateScrambler();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null); // Do nothing

                // Show dialog
                AlertDialog dialog = builder.create();
                dialog.show();

				break;
			}case R.id.action_timer_activity_show_statistics : {
                trackEvent("Timer", "Show Statistics", "Menu");

                // A null view makes the statistics method track this as a menu call.
                onClickTimerStatisticsClick(null);

				break;
			}case R.id.action_timer_activity_show_times: {
                trackEvent("Timer", "Show Times", "Menu");

				// Open times drawer
				timerDrawerLayout.openDrawer(timesContainer);

				break;
			}case R.id.action_timer_activity_single_touch: {
				// --> "Use only one finger" checkbox
        		CheckBox cb = (CheckBox) view.findViewById(R.id.drawer_menu_entry_text);

				trackEvent("Timer", "Menu", "SingleTouchButton");

		    	// Same in-place toggle as the notice entry; the pad container and the
		    	// finger/fingers hint are swapped immediately.
		    	boolean checked = !cb.isChecked();
				cb.setChecked(checked);
				Prefs.setBooleanPreference(TimerActivity.this, "action_timer_activity_single_touch", checked);

				// Reset timer hand layout
				resetHandLayout();
				updateTouchHint();

				break;
			}default: {
				// Default
			}
		}
	}
	
	/*
	 * INHERITED LISTENER METHODS
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// position indexes solveTimes directly, the list the adapter was built on.
		final Session solveTime = solveTimes.get(position);

		// Prepare for dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Inflate dialog layout
		LinearLayout dialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_timer_times_view_item, null);

		// Set texts
		TextView algorithmTV = (TextView) dialogLayout.findViewById(R.id.timer_time_algorithm);
		// Empty algorithm or notice hides its row instead of showing a blank.
		if(!solveTime.getAlgorithm().equals("")){
			algorithmTV.setText(solveTime.getAlgorithm());
		}else{
			algorithmTV.setVisibility(View.GONE);
		}

		TextView countTV = (TextView) dialogLayout.findViewById(R.id.timer_time_count_text);
		countTV.setText(TimeFormatter.formatDuration(solveTime.getDuration()));

		TextView noticeTV = (TextView) dialogLayout.findViewById(R.id.timer_time_notice_text);
		if(!solveTime.getNotice().equals("")){
			noticeTV.setText(solveTime.getNotice());
		}else{
			noticeTV.setVisibility(View.GONE);
		}

		// Show dialog
		builder.setTitle(R.string.dialog_title_times_properties)
			.setView(dialogLayout)
			.setNegativeButton(R.string.action_mode_options, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The options button reopens the long-click menu with the same arguments, so
					// details and options can call each other.
					onItemLongClick(parent, view, position, id);
				}
			})
			.setPositiveButton(android.R.string.ok, null);

		// Show dialog
		builder.create().show();
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Returning true consumes the long click, so ListView does not also deliver an item click.
		// Menu indexes: 0 details, 1 reuse algorithm, 2 edit notice, 3 share, 4 delete.
		final Session solveTime = solveTimes.get(position);

		// Create alert dialog
		AlertDialog.Builder builder = Dialogs.createDialogBuilder(TimerActivity.this);
		
		builder.setTitle(R.string.action_mode_options)
        .setItems(R.array.options_times, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
            	switch(which){
	            	case 0: {
	            		// Show details
	            		onItemClick(parent, view, position, id);
	            		break;
	            	}case 1: {
	            		// Use algorithm in scrambler
	            		if(!solveTime.getAlgorithm().equals("")){
							timerDrawerLayout.closeDrawer(timesContainer);

							// The note is written into the scrambler text 500 ms after the
							// timerDrawerLayout call above. It replaces the current scramble, which
							// saveTime then stores when the scrambler preference is on.
							messageHandler.postDelayed(new Runnable() {
	            		        @Override
	            		        public void run() {
	            		           // Replaces the current scramble text only; the scrambler
	            		           // container's visibility is not changed here.
	            		           scramblerText.setText(solveTime.getAlgorithm());

									// Animate press of scrambler text
									ViewUtils.animatePress(scramblerText);
	            		        }
	            		    }, 500);
	            		}else{
	            			Toast.makeText(TimerActivity.this, R.string.there_is_not_reuseable_algorithm, Toast.LENGTH_SHORT).show();
	            		}
	            		break;
	            	}case 2: {
	            		// Edit time notice
	            		editTime(solveTime);
	            		break;
	            	}case 3: {
						String message = "";

	            		// Share time
	            		if(!solveTime.getAlgorithm().equals("")){
	            			// Parts are joined with ", ", and an empty algorithm or notice is left out:
	            			// algorithm, time and notice, or just the time.
	            			message += (message.equals("") ? "" : ", ") + solveTime.getAlgorithm();
	            		}

	            		message += (message.equals("") ? "" : ", ") + TimeFormatter.formatDuration(solveTime.getDuration());

						if(!solveTime.getNotice().equals("")){
							message += (message.equals("") ? "" : ", ") + solveTime.getNotice();
						}

	            		// Create new intent
	            		Intent intent = new Intent();
	            		// Sends the text as plain text to any app that accepts ACTION_SEND.
	            		intent.setAction(Intent.ACTION_SEND);
	            		intent.putExtra(Intent.EXTRA_TEXT, message);
	            		intent.setType("text/plain");

	            		// Open intent
	            		startActivity(intent);
	            		break;
	            	}case 4: {
		        		// Delete time
		        		if(timeStore.deleteTime(solveTime.getId())){
		        			// Animate out
		        			// The list position is mapped to the visible child through the first
		        			// visible position. The row leaves solveTimes only after the 500 ms
		        			// slide-out ends, and then message 2 refreshes the list. By then the
		        			// store entry is already gone.
		        			View v = timesList.getChildAt(position - timesList.getFirstVisiblePosition());
		        	        // The row slides left by its own width while fading out over 500 ms.
		        	        v.animate().alpha(0).x(-v.getWidth()).setDuration(500)
		        	        .withEndAction(new Runnable() {
		        	            @Override
		        	            public void run() {
		        	            	// The list entry is removed only after the animation, so
		        	            	// position still matches the adapter until the slide finishes.
		        	            	solveTimes.remove(position);
		        	            	messageHandler.sendEmptyMessage(2);
		        	            }
		        	        }).start();
		        		}
	            		break;
	            	}default: {
	    				// Default case
	    		    }
            	} // switch
            }
        });
		
		// Show dialog
		builder.create().show();
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the drawer layout while timing stop the solve. Pad DOWN marks the pad held
		// and UP may start the stopwatch. Returning true on DOWN is what lets a view receive the
		// later UP; anything else returns false.
		boolean handled = true;

		// When no solve runs, a drawer-layout touch matches none of the pad ids and falls through
		// as not handled.
		if(v.getId() == timerDrawerLayout.getId() && timerRunning){
			// Touched drawerlayout while the timer is running
			stopAndSave();
		}else if(v.getId() == singleHandButton.getId()){
			// Only DOWN and UP are acted on for each pad.
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: {
					// Fingers touched down
					rightTouched = true;
					leftTouched = true;

					singleHandButton.setPressed(true);

					// Refresh touch hint
					updateTouchHint();

					break;
				}case MotionEvent.ACTION_UP: {
					// If the container was swapped out while the finger was down, for example by
					// the start window ending, the release only clears state and does not start
					// the timer.
					if(singleHandContainer.getVisibility() == View.GONE){
						singleHandButton.setPressed(false);
						leftTouched = false;
						rightTouched = false;
						break;
					}

					singleHandButton.setPressed(false);

					// Stops any countdown tick so it cannot write over the stopwatch.
					cancelCountdownCallbacks();

					startTimer();

					rightTouched = false;
					leftTouched = false;
					break;
				}
			}
		}else if(v.getId() == leftHandButton.getId()){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: {
					// Made by left hand
					leftTouched = true;
					
					leftHandButton.setPressed(true);

					// Refresh touch hint
					updateTouchHint();

					break;
				}case MotionEvent.ACTION_UP: {
					if(doubleHandsContainer.getVisibility() == View.GONE){
						leftTouched = false;
						leftHandButton.setPressed(false);
						break;
					}

					leftHandButton.setPressed(false);

					// The first pad released while both are held starts the timer and leaves the
					// other flag set. The second release calls startTimer again, which returns at
					// once because timerRunning is already true.
					if(leftTouched && rightTouched){
						cancelCountdownCallbacks();

						startTimer();
					}else{
						// Hand has released screen
						leftTouched = false;

						// Refresh touch hint
						updateTouchHint();
					}

					break;
				}
			}
		}else if(v.getId() == rightHandButton.getId()){
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: {
					rightHandButton.setPressed(true);
					
					// Made by right hand
					rightTouched = true;
					updateTouchHint();

					break;
				}case MotionEvent.ACTION_UP: {
					if(doubleHandsContainer.getVisibility() == View.GONE){
						rightTouched = false;
						rightHandButton.setPressed(false);
						break;
					}

					rightHandButton.setPressed(false);

					// Mirror of the left pad: either release can be the one that starts the
					// stopwatch.
					if(leftTouched && rightTouched){
						cancelCountdownCallbacks();

						startTimer();
					}else{
						// Hand has released screen
						rightTouched = false;
						
						// Refresh touch hint
						updateTouchHint();
					}
					break;
				}
			}
		}else{
			handled = false;
		}

		return handled;
	}

    /*
     * HELPER METHODS
     */
    protected void startTimerAfterInspection(){
        // Disable inspection
        onClickInspectionTimerButton(null);

        // Reset start time
        startTime = System.currentTimeMillis();

        // Show hand buttons instead of inspection timer
        setInspectionVisible(false);

        // Start inspection waiting
        inspectionWaiting = true;
        // Needs inspectionRunning to be true, so the toggle call turns the inspection off; in any
        // other state it would start a new one. After that, startTime becomes the origin of the
        // 3000 ms window, the pads are shown, and the first startWaitTick runs on the next handler
        // pass.
        messageHandler.post(startWaitTick);
    }

    /**
     * Passing true shows the inspection button when that preference is on, so after each solve or
     * start window the next inspection begins from the button.
     */
    protected void resetHandLayout(){
        setInspectionVisible(true);
    }

	/**
	 * Each stage helper sets its flag before recolouring the panel, so inspectionTick skips it on
	 * later ticks.
	 */
	protected void showRedTiming(){
		redShown = true;
		setContainerBackground(R.drawable.container_panel_timing_red);
	}

	protected void showYellowTiming(){
		yellowShown = true;
		setContainerBackground(R.drawable.container_panel_timing_yellow);
	}

	protected void showGreenTiming(){
		greenShown = true;
		setContainerBackground(R.drawable.container_panel_timing_green);
	}

	/**
	 * Called when an inspection ends, both by a tap and by the automatic hand-over, so the panel
	 * never stays coloured.
	 */
	protected void resetTiming(){
		redShown = false;
		yellowShown = false;
		greenShown = false;
		setContainerBackground(R.drawable.container_panel_timing_white);
	}

	/**
	 * Reads the same preference updateScrambler and saveTime use.
	 */
	protected boolean isScramblerEnabled(){
    	return Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_show_scrambler", false);
    }

	protected void updateScrambler(){
        // Show or hide scrambler
        int visibility = 0;
        // A new scramble is generated only when the scrambler is on. onClickTimerScrambler ignores
        // the call while timing, so the old text then stays; this runs after each save, at the end
        // of the start window, on Back out of it, and after the scrambler dialog.
        if(Prefs.getBooleanPreference(TimerActivity.this, "action_timer_activity_show_scrambler", false)){
			// Show a newly generated scrambler
			onClickTimerScrambler(null);

            visibility = View.VISIBLE;
        }else{
            visibility = View.GONE;
        }
        // Visibility is set after generation so that a hidden scrambler stays hidden even though
        // its text is not cleared.
        scramblerContainer.setVisibility(visibility);
    }
}
