/*
 * Runs a flashcard drill over last-layer cases: a settings screen chooses which OLL and PLL groups
 * form a pool, and a start press (or a launch action from categories) fills trainingList and
 * switches to a card view. Each card draws a random group from the pool and shows its image with a
 * scale-in animation, a random or saved rotation, and optionally its solving algorithm and a
 * three-choice quiz. The user advances by swiping past a threshold, pressing Next, or letting the
 * optional skip timer expire. Each advance removes the shown group unless reuse is on, so the
 * session ends when the pool runs empty. Back shows a statistics dialog, then returns to the
 * settings or closes. Ad setup and the skip-timer dialog are deferred through messageHandler to
 * handleMessage.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationConverter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ScreenSize;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.TimeFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Score;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Holds one training session at a time: trainingList, currentIndex, stats, startTime and skipTimer
 * are shared by the start, advance, swipe and back paths, so they must be reset together when a
 * new session starts.
 */
public class TrainingShowcaseActivity extends DrawerActivity implements Handler.Callback, View.OnTouchListener {

    /**
     * Pool of groups for the current session. It is rebuilt by onClickStartTraining or
     * loadTrainingList, and it shrinks by one per advance unless the reuse option is set.
     */
    private ArrayList<Group> trainingList;
    private ScreenSize screenSize;
    private SharedPreferences prefs;
    private Random random;
    private OPImageView layerView;
    private LinearLayout layerContainer;
    private ScrollView settingsScroll;
    private Button startButton;
    private TextView solvedAlgorithmText;
    private Button nextButton;
    private FrameLayout layerFrame;
    private TextView layerCountText;
    private LinearLayout algorithmnLayout;
    private Button algorithmnButton;

    /**
     * Radio button whose text is the correct answer for the current card. It is cleared and then
     * set again while the answers are placed in showNextLayer.
     */
    private RadioButton correctRadio;
    /**
     * Button the user picked. It defaults to the first answer each time the buttons are enabled,
     * so a check always has a selection to compare.
     */
    private RadioButton chosenRadio;

    private LayerRepository layerRepository;
    /**
     * Index in trainingList of the card on screen. It is drawn at random in showNextLayer, and
     * later used to remove that card or open its detail screen.
     */
    private int currentIndex;

    /**
     * X of the finger at ACTION_DOWN, measured in the container's own coordinates; each move and
     * release is compared against it.
     */
    private float touchDownX;
    /**
     * Resting x of the card container, captured on the first touch and kept afterwards. While it
     * is null, the reset and advance code leaves x alone and only changes the alpha.
     */
    private Float containerStartX = null;
    /**
     * Swipe distances in pixels: below the minimum a release counts as a tap, and above the
     * maximum it advances.
     */
    private float swipeThresholdMin = 50f;
    private float swipeThresholdMax = 200f;

    private InterstitialAd interstitialAd;
    private AdRequest adRequest;

    /**
     * Correct and incorrect quiz answers for the session; startTraining replaces it with a fresh
     * Score.
     */
    private Score stats = new Score();
    /**
     * Set when the session starts; onBackPressed sets endTime and shows the difference as the
     * elapsed time.
     */
    private Long startTime;
    private Long endTime;
    private Intent launchIntent;
    /**
     * Action of the launch intent, or "" when it has none, so the equals checks elsewhere do not
     * meet a null action.
     */
    private String launchAction;
    private NotationConverter notationConverter;

    /**
     * Running auto-advance countdown, or null when none is active; startSkipTimer and
     * cancelSkipTimer keep at most one alive.
     */
    protected CountDownTimer skipTimer;

    private CheckBox useOllCheck;
    private CheckBox usePllCheck;
    private CheckBox use2LookCheck;
    private CheckBox onlyLearnedCheck;
    private CheckBox rotateCheck;
    private CheckBox reuseLayerCheck;
    private CheckBox showAlgorithmnCheck;
    private CheckBox showSolvingCheck;

    /**
     * Handler bound to this activity as its Callback, created on the thread that constructs the
     * activity. Messages 1 and 2 sent through it run handleMessage later, after the current call
     * has returned.
     */
    private Handler messageHandler = new Handler(this);

    /**
     * Enables or disables the three answer buttons. Enabling also checks the first button and
     * makes it chosenRadio, and resets the text to black, which undoes the green marking set by
     * onClickSetAlgorithmnButton. Disabling leaves the checks and colours as they are, so the
     * marked answer stays visible until the next card.
     */
    @SuppressWarnings("deprecation")
    private void setAlgorithmnButtonsEnabled(boolean enabled)
    {
        for (int button : new int[] { R.id.training_algorithmn_id_1, R.id.training_algorithmn_id_2, R.id.training_algorithmn_id_3 })
        {
            RadioButton radioButton = (RadioButton) algorithmnLayout.findViewById(button);
            // noinspection ConstantConditions
            radioButton.setEnabled(enabled);
            if (enabled) {
                if (button == R.id.training_algorithmn_id_1) {
                    radioButton.setChecked(true);
                    chosenRadio = radioButton;
                }
                radioButton.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Calls the base back handling directly, skipping this class's onBackPressed override;
     * otherwise the OK button of the statistics dialog would open the same dialog again.
     */
    private void finishActivity() {
        super.onBackPressed();
    }

    /**
     * Builds the pool from the launch intent's extras: a type string and a list of indices into
     * the OLL or PLL variant list. A missing list becomes empty, which yields an empty pool, and
     * startTraining then shows the nothing-to-do dialog. Only the learned filter applies here; the
     * 2-look option used by onClickStartTraining is not read.
     */
    private void loadTrainingList()
    {
        // Collect the layers by the chosen categories if defined
        trainingList = new ArrayList<>();
        String categoryType;
        categoryType = launchIntent.getStringExtra("intent_parameter_categories_type");
        if (categoryType == null)
            categoryType = "";
        ArrayList<Integer> categories;
        categories = launchIntent.getIntegerArrayListExtra("intent_parameter_categories_list");
        if (categories == null)
            categories = new ArrayList<>();
        ArrayList<Variant> layersCategories = null;
        // Get the categories by the type
        if (categoryType.equals("layer_type_oll"))
            // OLL (Orientation of the last layer)
            layersCategories = layerRepository.getOllGroups();
        if (categoryType.equals("layer_type_pll"))
            // PLL (Permutation of the last layer)
            layersCategories = layerRepository.getPllGroups();
        // Take all layers for the selected categories
        for (Integer category : categories) {
            // Get the current category
            Variant variant = layersCategories.get(category);
            // The only-learned flag defaults to true when unset, so by default only learned groups
            // enter the pool.
            for (Group group : variant.getItems())
                // Respects the learned setting (from the general settings)
                if (prefs.getBoolean("training_use_only_learned", true)) {
                    if (group.isLearned())
                        trainingList.add(group);
                } else
                    // Add all layer from the categories to the training list
                    trainingList.add(group);
        }
    }

    /**
     * An empty pool only shows a dialog and leaves the settings screen in place. Otherwise it
     * resets stats and the start time, hides the settings and shows the first card. The card frame
     * is made visible after showNextLayer has filled it, and the skip timer waits for the one-time
     * notice.
     */
    private void startTraining()
    {
        if (trainingList.size() == 0) {
            AlertDialog.Builder alertDialog = Dialogs.createDialogBuilder(this);
            alertDialog.setTitle(R.string.dialog_title_training)
                    .setMessage(R.string.dialog_message_training_nothing_to_do)
                    .setPositiveButton(android.R.string.ok, null);
            alertDialog.create().show();
        } else {
            stats = new Score();
            startTime = System.currentTimeMillis();
            // Track the training start
            trackEvent("Training", "click", "Training started from Training showcase");
            // Force = switch to layer
            settingsScroll.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
            // Show the first layer
            showNextLayer();
            // Force = switch to layer
            nextButton.setVisibility(View.VISIBLE);
            layerFrame.setVisibility(View.VISIBLE);

            // Show one time notice for the layer display
            Notices.showOneTimeNoticeWithCallback(this, "one_time_notice_training_display",
                    R.layout.one_time_notice_training_display, this, 1, new Runnable() {
                        @Override
                        public void run() {
                            // The skip timer starts only after the one-time notice is done, so it
                            // does not count down behind the notice (a shown notice reports back
                            // through onActivityResult, request 1).
                            if (Prefs.isTrainingSkipTimer(TrainingShowcaseActivity.this))
                                startSkipTimer();
                        }
                    });
        }
    }

    /**
     * Request 1 is the one-time notice started by startTraining. resultCode and data are ignored,
     * so closing the notice in any way starts the countdown when the timer preference is on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1: the one-time notice of the first training was closed
        if (requestCode == 1 && Prefs.isTrainingSkipTimer(this))
            startSkipTimer();
    }

    /**
     * Draws a random card from the pool and sets up everything shown with it. Steps: the image
     * with its animation and rotation, the optional solving text, the optional quiz, the
     * remaining-count badge, and the swipe counter that drives interstitials. An empty pool ends
     * the session instead.
     */
    @SuppressWarnings("deprecation")
    private void showNextLayer() {
        int size = trainingList.size();
        // onBackPressed with the card frame visible shows the statistics dialog, so this is how a
        // session ends after its last card has been removed.
        if (size == 0)
            // End here, if we don't have any selected layers from the settings
            onBackPressed();
        else {
            // With 5 groups left, nextInt(5) returns 0 to 4, so every remaining group is equally
            // likely.
            currentIndex = random.nextInt(size);
            Group group = trainingList.get(currentIndex);
            // The image is set to zero scale before the new picture is assigned, so the new card
            // grows from nothing to full size over 750 ms instead of appearing at once.
            layerView.setScaleX(0f);
            layerView.setScaleY(0f);
            layerView.setOllPllImageId(group.getName());
            layerView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(750)
                    .start();
            if (screenSize.isSmallScreen())
                // Limit the image height on small screens
                layerView.setMaxHeight(250);
            if (prefs.getBoolean("training_rotate_layer", true)) {
                // Get a random rotate value
                int randomRotation = random.nextInt(4);
                layerView.setRotation(randomRotation * 90);
            }
            else
            {
                // Use the saved rotation of the layer
                int savedRotation = Prefs.getSingleLayerRotation(this, group.getName());
                layerView.setRotation(savedRotation);
            }

            // The algorithm text is built when either display option is on, and is "" otherwise.
            // The group's first base algorithm is used unless base algorithms are hidden for this
            // group and it has at least one user case; in that case the first case's moves are
            // used. A nonzero saved rotation is applied before the text is converted for display.
            String algorithm;
            if (prefs.getBoolean("training_show_algorithmns", false) || prefs.getBoolean("training_show_solving_algorithm", false))
            {
                String currentAlgorithm;
                // Get the current algorithm
                if (!Prefs.isBaseAlgorithmsHidden(this, group.getName()) || group.getCases().size() <= 0)
                    // Show base algorithm
                    currentAlgorithm = group.getBaseAlgorithms().get(0);
                else
                    // Show user algorithm
                    currentAlgorithm = group.getCases().get(0).moves;
                int rotation = Prefs.getSingleLayerRotation(this, group.getName());
                if (rotation != 0)
                    currentAlgorithm = notationConverter.rotate(currentAlgorithm,
                            rotation);
                // Format the current algorithm
                algorithm = notationConverter.convertForUser(currentAlgorithm,
                        this);
            }
            else
                algorithm = "";
            // Solving text goes through the replacement step first and the parenthesis colouring
            // second, the same order used for the answer buttons below.
            if (prefs.getBoolean("training_show_solving_algorithm", false))
            {
                // Get and show the correct algorithm
                String algorithmCurrentReplaced = AlgorithmFormatter.applyReplacements(this, algorithm);
                Spanned algorithmCurrentFormatted = AlgorithmFormatter.colorizeParentheses(this, algorithmCurrentReplaced);
                solvedAlgorithmText.setText(algorithmCurrentFormatted);
                solvedAlgorithmText.setVisibility(View.VISIBLE);
            }
            else
                solvedAlgorithmText.setVisibility(View.GONE);

            // Quiz mode: correctRadio is cleared so that only an answer placed on this card can
            // become the correct button, and the buttons are re-enabled and reset for the new
            // card.
            if (prefs.getBoolean("training_show_algorithmns", false))
            {
                // Activate algorithmn selection
                algorithmnLayout.setVisibility(View.VISIBLE);
                // Set the radio state to initial
                correctRadio = null;
                setAlgorithmnButtonsEnabled(true);
                algorithmnButton.setEnabled(true);

                // Show 2 wrong answers and the right one
                int layerCount = layerRepository.getLayerReferences().size();

                ArrayList<String> algorithmns = new ArrayList<>();

                // Add the correct algorithmn
                algorithmns.add(algorithm);
                // Get the remaining 2 wrong algorithmns
                while (algorithmns.size() < 3)
                {
                    // Get a random layer
                    int randomCase = random.nextInt(layerCount);
                    Group randomGroup = layerRepository.getItemAt(randomCase);
                    // Make sure to not use the same algorithmn multiple time
                    String wrongAlgorithm = notationConverter.convertForUser(randomGroup.getBaseAlgorithms().get(0), this);
                    if(!algorithm.equals(wrongAlgorithm))
                        algorithmns.add(wrongAlgorithm);
                }

                // Show the algorithmns on the UI
                int i = 0;
                RadioButton radioButton = null;
                while (algorithmns.size() > 0)
                {
                    // Use the remaining algorithmns
                    int index = random.nextInt(algorithmns.size());
                    String popAlgorithmn = algorithmns.get(index);
                    if (i == 0)
                        radioButton = (RadioButton) algorithmnLayout.findViewById(R.id.training_algorithmn_id_1);
                    if (i == 1)
                        radioButton = (RadioButton) algorithmnLayout.findViewById(R.id.training_algorithmn_id_2);
                    if (i == 2)
                        radioButton = (RadioButton) algorithmnLayout.findViewById(R.id.training_algorithmn_id_3);
                    i++;

                    String algorithmnText = AlgorithmFormatter.applyReplacements(this, popAlgorithmn);

                    radioButton.setText(AlgorithmFormatter.colorizeParentheses(this, algorithmnText));
                    // Remember the button with the correct algorithmn
                    if (popAlgorithmn.equals(algorithm))
                        correctRadio = radioButton;
                    algorithmns.remove(index);
                }
            }
            else
                algorithmnLayout.setVisibility(View.GONE);

            // Show the current layers in the training dialog if the combination of all layers are not re-used
            if (!prefs.getBoolean("training_reuse_layer", false))
                updateLayerCountText();

            // Check the count of the swipe actions
            Prefs.incrementTrainingSwipeCount(this);
            maybeShowInterstitial();
        }
    }

    /**
     * Animates the card back to its resting x, if known, and to full opacity. This snaps a short
     * swipe back, and also fades in a new card that advanceToNextLayer made transparent.
     */
    private void resetLayerPosition()
    {
        // Move the layer to the center
        ViewPropertyAnimator anim = layerContainer.animate();
        if (containerStartX != null)
            anim.x(containerStartX);
        anim.alpha(1f)
                .start();
    }

    /**
     * Stops the countdown first, so a timer from the previous card cannot fire on the new one. The
     * container is hidden and moved home so that the new card fades in in place. The shown card is
     * removed before the next draw, so the draw uses only the remaining groups. Example: with one
     * group left, it is removed, the pool size becomes 0 and showNextLayer ends the session.
     */
    private void advanceToNextLayer()
    {
        // If the timer is active - stop them
        if (skipTimer != null)
        {
            skipTimer.cancel();
            skipTimer = null;
            nextButton.setText(R.string.training_next);
        }
        // Swiped out, load the next layer and defines the post swipe behavior
        layerContainer.setAlpha(0f);
        if (containerStartX != null)
            layerContainer.setX(containerStartX);
        // The range check keeps remove from failing if the pool changed since currentIndex was
        // drawn.
        if (!prefs.getBoolean("training_reuse_layer", false) && currentIndex >= 0
                && currentIndex < trainingList.size())
            // Only remove the layer from the trainings array when the "reuse layer" option from the settings are not set
            trainingList.remove(currentIndex);
        // Show next layer
        showNextLayer();
        // Reset the layer to the center position
        resetLayerPosition();
        // An empty pool has ended the session in showNextLayer, so the timer stays off then.
        if (Prefs.isTrainingSkipTimer(this) && trainingList.size() > 0)
            // Start the auto next timer
            startSkipTimer();
    }

    /**
     * Shows the remaining pool size as a badge that shrinks and fades over 750 ms and is then
     * hidden. Scale and alpha are reset first, because the previous run of this animation left
     * them at 0.
     */
    @SuppressWarnings("deprecation")
    private void updateLayerCountText() {
        layerCountText.setVisibility(View.GONE);
        layerCountText.setScaleX(1f);
        layerCountText.setScaleY(1f);
        layerCountText.setAlpha(1f);
        layerCountText.setText(String.valueOf(trainingList.size()));
        layerCountText.setVisibility(View.VISIBLE);
        layerCountText.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(750).withEndAction(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        layerCountText.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * Runs from message 1, which onCreate posts, so it runs after onCreate has returned. The
     * banner is loaded through FeatureFlags. When ads are enabled, an interstitial is created
     * whose listener shows it as soon as it has loaded, so a loadAd call from
     * maybeShowInterstitial leads straight to display.
     */
    private void setupAds()
    {
        AdView adView = (AdView)findViewById(R.id.ad_view_training_showcase);
        FeatureFlags.loadAd(this, adRequest, adView);
        if (Prefs.isAdBannerShown(this))
        {
            // Add the ad on swipe
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new AdListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }
            });
            adRequest = new AdRequest.Builder().build();
        }
    }

    /**
     * Requests an interstitial once at least 30 cards have been counted; the counter is reset
     * through Prefs before loading, so the next request needs another run of cards.
     */
    private void maybeShowInterstitial()
    {
        // interstitialAd is only created in setupAds under this same condition, and is still null
        // on the first card of a training started from the categories (setupAds runs later).
        if (Prefs.isAdBannerShown(this) && interstitialAd != null)
            if (prefs.getInt("training_swipe_count", 0) >= 30)
            {
                Prefs.resetTrainingSwipeCount(this);
                interstitialAd.loadAd(adRequest);
            }
    }

    /**
     * Posts the label change to messageHandler, so it runs on that handler's thread after the
     * current tick. Seconds use integer division, for example 14500 ms shows as "(14)" after the
     * next-button label.
     */
    protected void updateNextCountdown(final long millisUntilFinished)
    {
        messageHandler.post(new Runnable() {
            public void run() {
                nextButton.setText(String.format("%s (%d)", getText(R.string.training_next), millisUntilFinished / 1000L));
            }
        });
    }

    /**
     * Message 1 sets up ads and message 2 opens the skip-timer dialog; any other value is ignored.
     * Returning false lets Handler run its own handleMessage, which does nothing for a plain
     * Handler.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what)
        {
            case 1: // Load the ads
                setupAds();
                break;
            case 2: // Edit the skip timer
                showSkipTimerDialog();
                break;
        }
        return false;
    }

    /**
     * Cancels the countdown so the pool does not advance while the detail screen is open, then
     * looks up the current group's reference by its name. Without a reference nothing opens, but
     * the timer stays cancelled. With one, the press animation plays before SingleLayerActivity
     * starts with the type, category position and layer position.
     */
    public void openCurrentLayer() {
        // Stop the timer
        cancelSkipTimer();

        trackEvent("Training", "click", "Training Layer Single View");
        String uid = trainingList.get(currentIndex).getName();
        final Setting layerPosition = layerRepository.getLayerReference(uid);
        if (layerPosition != null) {
            ViewUtils.animatePressThen(layerView, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(TrainingShowcaseActivity.this, SingleLayerActivity.class);
                    intent.putExtra("intent_key_layer_type", layerPosition.getLayerType());
                    intent.putExtra("intent_key_category_position", layerPosition.getCategoryPosition());
                    intent.putExtra("intent_key_layer_position", layerPosition.getPosition());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Syncs the drawer check box with the stored statistics-dialog flag, which defaults to true.
     * The key must be spelled exactly as in onBackPressed and onDrawerMenuEntrySelected, or the
     * three would read different values.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void refreshDrawerMenu()
    {
        super.populateDrawerMenu(
                new Runnable() {
                    @Override
                    public void run() {
                        CheckBox check = (CheckBox) findViewById(R.id.action_training_activity_show_statistic_dialog).findViewById(R.id.drawer_menu_entry_text);
                        check.setChecked(prefs.getBoolean("raining_show_statistics_dialog", true));
                    }
                }
        );
    }

    /**
     * Edits the skip-timer flag and its duration in seconds, prefilled from preferences with a
     * default of 15. The dialog cannot be dismissed by touching outside it, so it closes only
     * through Cancel, which saves nothing, or OK. A new duration takes effect on the next
     * startSkipTimer, because SkipTimer reads it in its constructor.
     */
    protected void showSkipTimerDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_training_next_timer, null, false);
        final CheckBox useTimerCheck = (CheckBox) view.findViewById(R.id.dialog_training_next_timer_use);
        useTimerCheck.setChecked(Prefs.isTrainingSkipTimer(this));
        final EditText secondsEdit = (EditText) view.findViewById(R.id.dialog_training_next_timer_seconds);
        secondsEdit.setText(String.valueOf(Prefs.getIntPreference(this, "custom_settings_training_skip_timer_time", 15)));
        // Create the dialog
        alertDialog.setTitle(R.string.title_training_skip_timer_use)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        boolean useTimer = useTimerCheck.isChecked();
                        Prefs.setBooleanPreference(TrainingShowcaseActivity.this, "custom_settings_training_skip_timer", useTimer);
                        try {
                            Integer seconds = Integer.valueOf(secondsEdit.getText().toString());
                            // The use flag is saved above regardless. A non-numeric seconds entry
                            // throws before this line, and zero is not stored, so both leave the
                            // stored time unchanged.
                            if (seconds > 0)
                                Prefs.setIntPreference(TrainingShowcaseActivity.this, "custom_settings_training_skip_timer_time", seconds);
                        } catch (NumberFormatException e) {
                            // Keep the previous time on an invalid input
                        }
                    }
                });
        alertDialog.create().show();
    }

    /**
     * Stops the countdown, then picks an ending. With the statistics flag on and a card visible, a
     * non-cancelable dialog shows the elapsed time and, in quiz mode, the correct and incorrect
     * counts. Its OK closes the activity when it was launched from categories, and otherwise
     * returns to the settings. Without the dialog, a category launch closes, a visible card
     * returns to the settings, and otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        // Stop the timer
        cancelSkipTimer();

        endTime = System.currentTimeMillis();
        if (prefs.getBoolean("raining_show_statistics_dialog", true) && layerFrame.getVisibility() == View.VISIBLE)
        {
            // Show a dialog with some training statistics
            AlertDialog.Builder alertDialog = Dialogs.createDialogBuilder(this);
            LayoutInflater layoutInflater = getLayoutInflater();
            LinearLayout dialog = (LinearLayout) layoutInflater.inflate(R.layout.training_algorithmns_answers_statistics, null);
            TextView elapsedTime = (TextView) dialog.findViewById(R.id.taas_elapsed_training_time);
            elapsedTime.setText(TimeFormatter.formatDuration(endTime - startTime));
            // This reads the quiz option at the time Back is pressed; when it is off, both answer
            // rows are hidden rather than shown as zero.
            if (prefs.getBoolean("training_show_algorithmns", false))
            {
                TextView correctLayers = (TextView) dialog.findViewById(R.id.taas_correct_count);
                correctLayers.setText(String.valueOf(stats.correct));
                TextView incorrectLayers = (TextView) dialog.findViewById(R.id.taas_incorrect_count);
                incorrectLayers.setText(String.valueOf(stats.incorrect));
            }
            else
            {
                // Remove the correct/wrong layer entrys
                TableRow taasRowCorrectSelections = (TableRow) dialog.findViewById(R.id.taas_row_correct_selections);
                taasRowCorrectSelections.setVisibility(View.GONE);
                TableRow taasRowIncorrectSelections = (TableRow) dialog.findViewById(R.id.taas_row_incorrect_selections);
                taasRowIncorrectSelections.setVisibility(View.GONE);
            }
            alertDialog.setTitle(R.string.taas_dlg_title)
                    .setView(dialog)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressWarnings("deprecation")
                        public void onClick(DialogInterface dialog, int which) {
                            if (launchIntent != null && launchAction.equals("action_start_training_from_categories"))
                            {
                                dialog.dismiss();
                                // Close the activity if it was opened over the "action_start_training_from_categories" intent
                                finishActivity();
                            }
                            else
                            {
                                nextButton.setVisibility(View.GONE);
                                layerFrame.setVisibility(View.GONE);
                                settingsScroll.setVisibility(View.VISIBLE);
                                startButton.setVisibility(View.VISIBLE);
                            }
                        }
                    })
                    .setCancelable(false);
            alertDialog.create().show();
        }
        else
        {
            // Close the activity if it was opened over the "action_start_training_from_categories" intent
            if (launchIntent != null && launchAction.equals("action_start_training_from_categories"))
                // Default training end
                super.onBackPressed();
            else
            {
                // Show settings / help
                if (layerFrame.getVisibility() == View.VISIBLE) {
                    nextButton.setVisibility(View.GONE);
                    layerFrame.setVisibility(View.GONE);
                    settingsScroll.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                } else
                    super.onBackPressed();
            }
        }
    }

    /**
     * Cancels any running countdown before creating a new one, so at most one timer ever drives
     * the Next button.
     */
    protected void startSkipTimer()
    {
        cancelSkipTimer();
        skipTimer = new SkipTimer();
        skipTimer.start();
    }

    /**
     * Resets the button label even when no timer exists, which clears any countdown text still
     * shown from a posted update.
     */
    protected void cancelSkipTimer()
    {
        if (skipTimer != null)
        {
            skipTimer.cancel();
            skipTimer = null;
        }
        nextButton.setText(R.string.training_next);
    }

    /**
     * Countdown whose length is the stored number of seconds times 1000, ticking every 500 ms.
     * Example: 15 seconds gives 15000 ms, and the label runs down from (14) toward (0). Finishing
     * advances the pool like an unattended Next press.
     */
    protected class SkipTimer extends CountDownTimer {
        public SkipTimer() {
            super(Prefs.getIntPreference(TrainingShowcaseActivity.this, "custom_settings_training_skip_timer_time", 15) * 1000, 500);
        }

        @Override
        public void onFinish() {
            // No posted "(0)" here: it would land after the next card (or the session's end) has
            // reset the label.
            onClickNextTraining(null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateNextCountdown(millisUntilFinished);
        }
    }

    /**
     * Records the tapped answer; the result is evaluated only when the check button is pressed.
     */
    public void onClickAlgorithmnRadioButton(View view)
    {
        chosenRadio = (RadioButton)view;
    }

    /**
     * A real button press while a countdown runs only stops the countdown, so the first press
     * halts auto-advance and a second press advances. A timer finish passes null and always
     * advances.
     */
    public void onClickNextTraining(View v)
    {
        if (v != null && skipTimer != null)
            cancelSkipTimer();
        else
            advanceToNextLayer();
    }

    /**
     * Locks the answers until the next card, marks the correct one in dark green, and counts the
     * result by comparing the displayed text of the chosen button with that of the correct one.
     */
    public void onClickSetAlgorithmnButton(View v)
    {
        algorithmnButton.setEnabled(false);
        setAlgorithmnButtonsEnabled(false);
        correctRadio.setTextColor(getResources().getColor(R.color.green_dark));
        if (chosenRadio.getText().equals(correctRadio.getText()))
            stats.correct++;
        else
            stats.incorrect++;
    }

    /**
     * Without a launch action, it builds the pool from the settings: OLL groups first, then PLL
     * groups. With the 2-look option on, only 2-look groups are kept; with only-learned on, which
     * is the default, only learned groups are kept. With a launch action, loadTrainingList reads
     * the intent instead. Either way, startTraining handles an empty result.
     */
    public void onClickStartTraining(View v)
    {
        trainingList = new ArrayList<>();
        if (launchIntent == null || launchAction == null || launchAction.equals(""))
        {
            // No start action in the intent, use the training settings
            if (prefs.getBoolean("training_use_oll", true))
                for (Variant variant : layerRepository.getOllGroups())
                    for (Group group : variant.getItems())
                        if (!(prefs.getBoolean("training_use_2look_algoithms", false) && !group.isTwoLookAlgorithm()))
                            // Respects the learned setting (from the general settings)
                            if (prefs.getBoolean("training_use_only_learned", true)) {
                                if (group.isLearned())
                                    trainingList.add(group);
                            } else
                                trainingList.add(group);
            if (prefs.getBoolean("training_use_pll", true))
                for (Variant variant : layerRepository.getPllGroups())
                    for (Group group : variant.getItems())
                        if (!(prefs.getBoolean("training_use_2look_algoithms", false) && !group.isTwoLookAlgorithm()))
                            // Respects the learned setting (from the general settings)
                            if (prefs.getBoolean("training_use_only_learned", true)) {
                                if (group.isLearned())
                                    trainingList.add(group);
                            } else
                                trainingList.add(group);
        }
        else
            // Allows to add layers from other layer types (init training layer list from categories "action_start_training_from_categories")
            loadTrainingList();
        startTraining();
    }

    /**
     * Each settings check box writes only its own key, using the same spellings the readers use
     * (including "training_use_2look_algoithms"). commit writes synchronously, so the next start
     * reads the new value.
     */
    @SuppressWarnings("deprecation")
    public void onClickTrainingSettings(View v)
    {
        SharedPreferences.Editor editor = Prefs.getEditor(this);
        if (v.getId() == R.id.training_setting_use_oll)
            editor.putBoolean("training_use_oll", useOllCheck.isChecked()).commit();
        if (v.getId() == R.id.training_setting_use_pll)
            editor.putBoolean("training_use_pll", usePllCheck.isChecked()).commit();
        if (v.getId() == R.id.training_setting_use_2look_algorithms)
            editor.putBoolean("training_use_2look_algoithms", use2LookCheck.isChecked()).commit();

        if (v.getId() == R.id.training_setting_variation_learned)
            editor.putBoolean("training_use_only_learned", onlyLearnedCheck.isChecked()).commit();
        if (v.getId() == R.id.training_setting_variation_rotate)
            editor.putBoolean("training_rotate_layer", rotateCheck.isChecked()).commit();

        if (v.getId() == R.id.training_setting_severals_reuse_layer)
            editor.putBoolean("training_reuse_layer", reuseLayerCheck.isChecked()).commit();
        if (v.getId() == R.id.training_setting_severals_show_algorithmns)
            editor.putBoolean("training_show_algorithmns", showAlgorithmnCheck.isChecked()).commit();
        if (v.getId() == R.id.training_setting_severals_show_solved_algorithm)
            editor.putBoolean("training_show_solving_algorithm", showSolvingCheck.isChecked()).commit();
    }

    /**
     * The order matters: preferences are loaded before the check boxes are filled, and the views
     * are found before the touch listener is attached. Message 1 is queued so ad setup runs after
     * onCreate. A launch from categories starts the training right here, so its first card is
     * shown before setupAds runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_training_showcase, true, R.menu.menu_training);

        if (getActionBar() != null)
            //noinspection ConstantConditions
            getActionBar().setIcon(R.drawable.training_150x150);

        // Load layers
        layerRepository = LayerRepository.getInstance(this);
        // Get the screen size
        screenSize = new ScreenSize(this);

        prefs = Prefs.getPreferences(this);

        notationConverter = NotationConverter.getInstance();

        // Create random instance for all random actions
        random = new Random();

        // Link the checkboxes
        useOllCheck = (CheckBox) findViewById(R.id.training_setting_use_oll);
        usePllCheck = (CheckBox) findViewById(R.id.training_setting_use_pll);
        use2LookCheck = (CheckBox) findViewById(R.id.training_setting_use_2look_algorithms);
        onlyLearnedCheck = (CheckBox) findViewById(R.id.training_setting_variation_learned);
        rotateCheck = (CheckBox) findViewById(R.id.training_setting_variation_rotate);
        reuseLayerCheck = (CheckBox) findViewById(R.id.training_setting_severals_reuse_layer);
        showAlgorithmnCheck = (CheckBox) findViewById(R.id.training_setting_severals_show_algorithmns);
        showSolvingCheck = (CheckBox) findViewById(R.id.training_setting_severals_show_solved_algorithm);

        // Set the correct check state
        useOllCheck.setChecked(prefs.getBoolean("training_use_oll", true));
        usePllCheck.setChecked(prefs.getBoolean("training_use_pll", true));
        use2LookCheck.setChecked(prefs.getBoolean("training_use_2look_algoithms", false));
        onlyLearnedCheck.setChecked(prefs.getBoolean("training_use_only_learned", true));
        rotateCheck.setChecked(prefs.getBoolean("training_rotate_layer", true));
        reuseLayerCheck.setChecked(prefs.getBoolean("training_reuse_layer", false));
        showAlgorithmnCheck.setChecked(prefs.getBoolean("training_show_algorithmns", false));
        showSolvingCheck.setChecked(prefs.getBoolean("training_show_solving_algorithm", false));

        layerView = (OPImageView) findViewById(R.id.training_layer_single_view);
        layerContainer = (LinearLayout)findViewById(R.id.training_layer_single_view_container);
        settingsScroll = (ScrollView) findViewById(R.id.training_settings_view);
        startButton = (Button) findViewById(R.id.training_start_button);
        nextButton = (Button) findViewById(R.id.training_next_button);
        solvedAlgorithmText = (TextView) findViewById(R.id.training_solved_algorithm);
        layerFrame = (FrameLayout) findViewById(R.id.training_layer_view);
        layerCountText = (TextView) findViewById(R.id.training_layer_nr_left);
        algorithmnLayout = (LinearLayout) findViewById(R.id.training_layer_algorithmns);
        algorithmnButton = (Button) findViewById(R.id.training_algorithmn_button);

        layerContainer.setOnTouchListener(this);
        messageHandler.sendEmptyMessage(1);

        // Check the intent for initial action
        launchIntent = getIntent();
        // A missing action becomes "", so the comparisons below and in onBackPressed compare
        // strings instead of a null.
        launchAction = launchIntent.getAction() != null ? launchIntent.getAction() : "";
        if (launchIntent != null && launchAction.equals("action_start_training_from_categories"))
        {
            // Load the layer list and start the training
            loadTrainingList();
            startTraining();
        }
    }

    /**
     * The statistics entry flips its check box by hand and stores the new state under the same key
     * that onBackPressed reads. The skip-timer entry goes through message 2, so the dialog opens
     * after this call has returned.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDrawerMenuEntrySelected(View view)
    {
        super.onDrawerMenuEntrySelected(view);

        switch (view.getId())
        {
            // Enable/Disable the statistic dialog view
            case R.id.action_training_activity_show_statistic_dialog:
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.drawer_menu_entry_text);
                boolean checked = checkBox.isChecked();
                checkBox.setChecked(!checked);
                prefs.edit().putBoolean("raining_show_statistics_dialog", !checked).commit();
                // Track
                trackEvent("TrainingShowCase", "Show Statistic Diallog", "Menu " + String.valueOf(!checked));
                break;
            // Show the skip timer dialog
            case R.id.action_training_skip_timer_use:
                trackEvent("TrainingShowCase", "Skip Timer Dialog", "Menu");
                messageHandler.sendEmptyMessage(2);
                break;
            // Show the "2-Look-OLL/PLL" info screen
            case R.id.action_training_activity_2_look_oll_pll:
                trackEvent("TrainingShowCase", "2-Look-OLL/PLL", "Menu");
                Intent intent = new Intent(TrainingShowcaseActivity.this, Tut2LookOLLPLLActivity.class);
                startActivity(intent);
                break;
            // Create a shortcut to the training
            case R.id.action_training_activity_create_shortcut:
                trackEvent("TrainingShowCase", "Create Shortcut", "Menu");
                trackEvent("Shortcut", "Create Shortcut", "Training");
                ShortcutHelper.createTrainingShortcut(this);
                break;
        }
    }

    /**
     * Drags the card horizontally and fades it with distance. Opacity is 1 − |distance| / 200, so
     * 100 px gives 0.5 and 200 px gives 0. Returning true for down, move and up keeps the whole
     * gesture on this view; any other action is not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Swipe start
                if (containerStartX == null)
                    containerStartX = layerContainer.getX();
                touchDownX = event.getX();
                return true;

            case MotionEvent.ACTION_MOVE:
                float difference = event.getX() - touchDownX;
                // Move the layer with the finger
                layerContainer.setX(containerStartX + difference);

                // Fade the layer depending on the swipe gesture
                float alphaReduction = 1f * Math.abs(difference);
                layerContainer.setAlpha(1f - alphaReduction / swipeThresholdMax);
                return true;

            // Example: releasing 250 px from the touch point advances, 120 px snaps back, and 10
            // px snaps back and opens the detail screen.
            case MotionEvent.ACTION_UP:
                float distance = Math.abs(event.getX() - touchDownX);

                // Swipes over 200 px advance, 50 to 200 px snap back, and anything shorter counts
                // as a tap, which snaps back and then calls openCurrentLayer.
                if (distance > swipeThresholdMax)
                    advanceToNextLayer();
                else if (distance >= swipeThresholdMin && distance <= swipeThresholdMax)
                    resetLayerPosition();
                else if (distance >= 0 && distance < swipeThresholdMin) {
                    resetLayerPosition();
                    openCurrentLayer();
                }

                return true;

            default:
                return false;
        }
    }

}
