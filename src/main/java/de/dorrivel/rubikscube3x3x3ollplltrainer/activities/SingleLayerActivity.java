/*
 * Shows one last-layer case, picked by a layer type and two positions from the intent, with its
 * image, its algorithms and, for OLL cases, a strip of related cases. Dragging the image sideways
 * turns it; on release it snaps to a quarter turn and the number of quarter turns is queued in
 * pendingRotations. Each queued entry goes through applyAlgorithmRotation, which may first show a
 * trial dialog, then rewrites every algorithm text and turns every numbered strip image, while two
 * counters of running animations decide when the next entry may start. User algorithms are added,
 * edited and deleted through AddAlgorithmnActivity and DatabaseHelper, stored after
 * toCurrentRotation turns them back from the shown angle and displayed turned to the image's
 * angle. Favourite, learned, tint and saved-rotation state live in the database or preferences and
 * are mirrored in the image flags and drawer labels.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.AlgorithmFormatter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.NotationConverter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ScreenSize;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Group;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Marker;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Setting;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Variant;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.OPImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Acts as its own Handler callback for the deferred ad load and as the click listener for
 * algorithm texts and strip images, routed by message code or view id.
 */
public class SingleLayerActivity extends DrawerActivity implements Handler.Callback, View.OnClickListener {
    /**
     * Strip images whose marker names the shown case; refreshResolvedImages reloads only these
     * after the tint changes.
     */
    protected ArrayList<OPImageView> resolvedImageViews;
    AdRequest bannerAdRequest;
    TextView learnLabel;
    TextView favoriteLabel;
    /**
     * All groups of the chosen layer type; categoryPosition indexes into it.
     */
    ArrayList<Variant> layers;
    Variant currentCategory;
    /**
     * The shown case. Its name keys the per-case preferences and database rows, and for OLL its
     * items are the strip markers.
     */
    Group currentLayer;
    /**
     * Saved angle in degrees for this case; 0 means no saved rotation, which greys the lock flag.
     * Strip images are offset by it.
     */
    Integer defaultRotation;
    String layerType;
    int categoryPosition;
    int layerPosition;
    LayoutInflater inflater;
    ImageView layerImage;
    ImageView layerRotationImage;
    LinearLayout imageContainer;
    LinearLayout imagesLayout;
    ImageView favoriteFlag;
    ImageView learnedFlag;
    ImageView colorizeFlag;
    ImageView rotationLockFlag;
    LinearLayout orientationsContainer;
    /**
     * Algorithm text views in display order. Each carries in its algorithm-string tag the raw
     * notation already turned to the image's current angle, which applyAlgorithmRotation rewrites
     * in place.
     */
    ArrayList<TextView> algorithmTextViews;
    /**
     * Numbered strip images only; the unnumbered end entries never enter this list, so they never
     * turn with the algorithms.
     */
    ArrayList<ImageView> resolveImageViews;
    View mainContainer;

    private LayerRepository layerRepository;
    private DatabaseHelper algorithmStore;
    /**
     * Queue of quarter-turn counts not yet applied to the texts. A positive count means the image
     * turned clockwise past its start angle, e.g. a drag from 0 that snaps to 180 queues 2.
     */
    private ArrayList<Integer> pendingRotations;
    /**
     * Number of algorithm-text fade animations scheduled and not yet finished.
     */
    private int pendingAnimations;
    /**
     * Number of strip-image rotation animations scheduled and not yet finished; the next queued
     * rotation waits until this and pendingAnimations are both 0.
     */
    private int pendingRotationAnimations;
    private ScreenSize screenInfo;

    /**
     * Created with this activity as callback while the activity is constructed on the main thread,
     * so handleMessage, posted runnables and the delayed animation starts all run there.
     */
    private Handler messageHandler = new Handler(this);

    /**
     * Message code 1 is the only one handled and loads the banner ad. Returning false lets the
     * Handler's own handleMessage see the message as well.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                loadAd();
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_single_layer_activity, true, R.menu.menu_single_layer_activity);

        // Sent through the handler rather than called directly, so the ad loads only after
        // onCreate has returned and the rest of the screen is set up.
        messageHandler.sendEmptyMessage(1); // Show ADs

        algorithmStore = new DatabaseHelper(this);

        screenInfo = new ScreenSize(this);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        layerRepository = LayerRepository.getInstance(this);
        final Intent intent = getIntent();
        layerType = intent.getStringExtra("intent_key_layer_type");

        // The type string picks which repository list backs this screen; the same string later
        // decides whether the strip is built or hidden.
        if (layerType.equals("layer_type_oll")) {
            layers = layerRepository.getOllGroups();
        }

        if (layerType.equals("layer_type_pll")) {
            layers = layerRepository.getPllGroups();
        }

        // Both positions default to 0 when the extras are absent, i.e. the first category and its
        // first case.
        categoryPosition = intent.getIntExtra("intent_key_category_position", 0);
        currentCategory = layers.get(categoryPosition);

        layerPosition = intent.getIntExtra("intent_key_layer_position", 0);
        currentLayer = currentCategory.getItems().get(layerPosition);

        // Read before any view is set up, since the lock flag, the main image and each strip entry
        // all use it.
        defaultRotation = Prefs.getSingleLayerRotation(this, currentLayer.getName());

        setTitle(currentCategory.getSubtitle());

        if (getActionBar() != null) {
            getActionBar().setIcon(currentLayer.getImageResource());
        }

        // Outside landscape the touch listener casts this to a ScrollView to stop scrolling during
        // a drag.
        mainContainer = findViewById(R.id.single_layer_main_container);

        favoriteFlag = (ImageView) findViewById(R.id.single_layer_mark_as_favorite);
        // A non-null favourite id marks the case as favourite. Each flag shows full opacity when on
        // and half opacity when off.
        favoriteFlag.setImageResource(currentLayer.getFavoriteId() != null ? R.drawable.favorite_layer_flag_green : R.drawable.favorite_layer_flag_gray);
        favoriteFlag.setAlpha(currentLayer.getFavoriteId() != null ? 1f : 0.5f);
        favoriteFlag.bringToFront();

        // Learned state is shown the same way: green check at full opacity, white check at half.
        learnedFlag = (ImageView) findViewById(R.id.single_layer_learn_algorithmn);
        learnedFlag.setImageResource(currentLayer.isLearned() ? R.drawable.green_check_48x48 : R.drawable.white_check_48x48);
        learnedFlag.setAlpha(currentLayer.isLearned() ? 1f : 0.5f);
        learnedFlag.bringToFront();

        colorizeFlag = (ImageView) findViewById(R.id.single_layer_colorize);

        rotationLockFlag = (ImageView) findViewById(R.id.single_layer_rotation_lock);
        // Any non-zero saved angle, positive or negative, counts as a saved rotation.
        rotationLockFlag.setImageResource(defaultRotation != 0 ? R.drawable.flag_rotation_lock_green : R.drawable.flag_rotation_lock_gray);
        rotationLockFlag.setAlpha(defaultRotation != 0 ? 1f : 0.5f);
        rotationLockFlag.bringToFront();

        orientationsContainer = (LinearLayout) findViewById(R.id.last_layer_orientations_container);

        resolvedImageViews = new ArrayList<>();

        imageContainer = (LinearLayout) findViewById(R.id.single_layer_image_container);
        // Touches on the whole container, not just the image, drive the drag rotation.
        imageContainer.setOnTouchListener(new RotationTouchListener());

        layerImage = (ImageView) findViewById(R.id.single_layer_image);
        layerImage.setImageResource(currentLayer.getImageResource());
        // Must precede refreshAlgorithmList, which reads this angle to turn the listed notation to
        // match the image.
        layerImage.setRotation(defaultRotation);

        updateColorizeFlag();

        layerRotationImage = (ImageView) findViewById(R.id.single_layer_image_rotation);

        // The queue and both counters start empty, so the first drag release starts processing at
        // once.
        pendingRotations = new ArrayList<>();
        pendingRotationAnimations = 0;
        pendingAnimations = 0;

        // Created before refreshAlgorithmList, which clears and refills it.
        algorithmTextViews = new ArrayList<>();

        refreshAlgorithmList();

        imagesLayout = (LinearLayout) findViewById(R.id.single_layer_images_linear_layout);

        // Must exist before createResolveImageView runs, as that adds every numbered entry here;
        // resolvedImageViews was created earlier for the same reason.
        resolveImageViews = new ArrayList<>();

        // OLL only: the strip is a full-layer marker, the case's items numbered from 1, then the
        // full-layer marker again. A case with 3 items gives 5 entries, of which the 3 numbered
        // ones rotate.
        if (layerType.equals("layer_type_oll")) {
            Marker resolveMarker = new Marker();
            // For a marker without a name, createResolveImageView reads the image resource as a
            // drawable id and the rotation as an extra angle in degrees.
            resolveMarker.setImageResource(R.drawable.layer_full);
            resolveMarker.setRotation(0);

            int itemCount = currentLayer.getItems().size();
            ArrayList<View> views = new ArrayList<>();
            // First end entry: its empty label keeps it out of resolveImageViews and it never
            // shows a learned badge.
            views.add(createResolveImageView("", resolveMarker, false));

            for (int i = 0; i < itemCount; i++) {
                Marker marker = currentLayer.getItems().get(i);
                // Learned state for each strip entry comes from the database by marker name, not
                // from the marker itself.
                boolean learned = algorithmStore.isLayerLearned(marker.getName());
                views.add(createResolveImageView(String.valueOf(i + 1), marker, learned));
            }

            views.add(createResolveImageView("", resolveMarker, false));

            ViewUtils.fillLayout(this, imagesLayout, views);
        }

        // PLL shows no strip, so its containers are hidden and resolveImageViews stays empty;
        // rotations then animate only the texts.
        if (layerType.equals("layer_type_pll")) {
            LinearLayout imagesContainer = (LinearLayout) findViewById(R.id.single_layer_title_images_to_resolve_container);
            orientationsContainer.setVisibility(View.GONE);
            imagesContainer.setVisibility(View.GONE);
            imagesLayout.setVisibility(View.GONE);
        }

        Notices.showOneTimeNotice(this, "one_time_notice_single_layer", R.layout.one_time_notice_single_layer);

    }

    /**
     * Skipping super means no view or fragment state goes into the bundle; a recreated activity
     * rebuilds everything from the intent extras in onCreate and the image starts again at the
     * saved angle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Do nothing (no super call)
    }

    /**
     * Turns the main image and the overlay with a horizontal drag, snaps to a quarter turn on
     * release and queues the quarter-turn difference for the algorithm texts.
     */
    private class RotationTouchListener implements View.OnTouchListener {

        /**
         * Touch position at ACTION_DOWN; each move is measured from here, not from the previous
         * move.
         */
        private Point downPoint;
        private Point movePoint;
        /**
         * Image angle when the finger went down; the drag adds to it and the release compares the
         * snapped angle with it.
         */
        private Float startRotation;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                    startRotation = layerImage.getRotation();
                    // Shrinks the main image and brings up the enlarged overlay while the finger
                    // is down.
                    animateRotationStart();
                    break;
                case MotionEvent.ACTION_MOVE:
                    movePoint = new Point((int) event.getX(), (int) event.getY());
                    // Only x is used. The difference is down minus current, so moving left gives a
                    // positive value and a clockwise turn.
                    Point difference = new Point(downPoint.x - movePoint.x, downPoint.y - movePoint.y);

                    // Four pixels per degree: a 100 px drag to the left adds 25 degrees, a 100 px
                    // drag to the right takes 25 away.
                    float differenceRotationX = difference.x / 4f;
                    float newRotation = startRotation + differenceRotationX;

                    layerImage.setRotation(newRotation);
                    layerRotationImage.setRotation(newRotation);

                    break;
                case MotionEvent.ACTION_UP:
                    // Java's % keeps the sign, so the angle stays within (-360, 360): 370 becomes
                    // 10, -370 becomes -10.
                    float rotation = layerImage.getRotation() % 360;
                    layerImage.setRotation(rotation);

                    // Splits into 45-degree steps and truncates toward zero, floor for positive
                    // and ceil for negative values; the sign is kept in multiplyDirection.
                    float calculationRotation = rotation / 45;
                    int multiplyDirection = (calculationRotation > 0 ? 1 : -1);

                    calculationRotation = (calculationRotation > 0 ? (float) Math.floor(calculationRotation) : (float) Math.ceil(calculationRotation));
                    float finalRotation = calculationRotation * 45;

                    // The checks below map the truncated angle to the nearest quarter turn.
                    // Traced: 100 gives 2.22, truncated to 2, so 90 and a result of 90; 140 gives
                    // 3.11, so 135 and 180; -100 gives -90 with direction -1, so -90; 330 gives
                    // 315, so 360.
                    int absoluteRotation = Math.abs((int) finalRotation);

                    if (absoluteRotation >= 0 && absoluteRotation < 45) {
                        finalRotation = 0;
                    }

                    if (absoluteRotation >= 45 && absoluteRotation < 135) {
                        finalRotation = multiplyDirection * 90;
                    }

                    if (absoluteRotation >= 135 && absoluteRotation < 225) {
                        finalRotation = multiplyDirection * 180;
                    }

                    if (absoluteRotation >= 225 && absoluteRotation < 315) {
                        finalRotation = multiplyDirection * 270;
                    }

                    if (absoluteRotation >= 315) {
                        finalRotation = multiplyDirection * 360;
                    }

                    // Copied into a final local so the end action below can read it.
                    final float snappedRotation = finalRotation;

                    // The end action runs once the main image has settled at the snapped angle.
                    rotateLayerTo(finalRotation, new Runnable() {
                        @Override
                        public void run() {
                            Integer newRotation = null;

                            // Quarter turns between start and snapped angle; the cast applies
                            // before the division. From 0 to 180 queues 2, from 90 to 0 queues -1,
                            // and an unchanged angle queues nothing.
                            if (snappedRotation > startRotation) {
                                newRotation = (int) (snappedRotation - startRotation) / 90;
                            }

                            if (snappedRotation < startRotation) {
                                int resultDifference = 0;
                                resultDifference = (int) (startRotation - snappedRotation) / 90;
                                newRotation = resultDifference * -1;
                            }

                            if (newRotation != null) {
                                pendingRotations.add(newRotation);
                                // Processing starts here only when this is the sole queued entry
                                // and no text fade or strip rotation is running. Otherwise the end
                                // actions of the running animations start it.
                                if (pendingRotations.size() == 1 && pendingRotationAnimations == 0 && pendingAnimations == 0) {
                                    processNextRotation();
                                }
                            }

                        }
                    });

                    break;

            }

            // Outside landscape the main container is cast to a ScrollView and told not to
            // intercept, so vertical finger movement during a drag does not scroll the page.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                ((ScrollView) mainContainer).requestDisallowInterceptTouchEvent(true);
            }

            // Consuming every event, ACTION_DOWN included, keeps the move and up events coming to
            // this listener.
            return true;
        }

    }

    /**
     * Builds one strip entry. A named marker shows its case image; an unnamed one shows the
     * drawable in its image resource. An empty label keeps the entry out of resolveImageViews, so
     * it never rotates. Entries naming the current case are also kept in resolvedImageViews for
     * recolouring.
     */
    private LinearLayout createResolveImageView(String buttonNumber, Marker marker, boolean markAsLearned) {
        LinearLayout imageLayout = (LinearLayout) inflater.inflate(R.layout.single_layer_resolve_image, null);
        OPImageView imageButton = (OPImageView) imageLayout.findViewById(R.id.single_layer_resolve_image);
        if (marker.getName() != null) {
            // Named markers load their case picture by name; for the unnamed end markers the
            // resource is used directly.
            imageButton.setOllPllImageId(marker.getName());
        }
        else {
            imageButton.setImageResource(marker.getImageResource());
        }
        // All strip images share this activity's onClick, which reads the marker back from the tag
        // set below.
        imageButton.setOnClickListener(this);
        // The marker's rotation is its own angle offset. The saved default rotation is added so
        // the strip matches the main image.
        imageButton.setRotation(marker.getRotation() + defaultRotation);

        // Small screens cap each strip image at 150 px wide.
        if (screenInfo.isSmallScreen()) {
            imageButton.setMaxWidth(150);
        }

        if (buttonNumber.equals("")) {
            // Leave this view out of resolve images
        } else {
            resolveImageViews.add(imageButton);
        }

        // onClick and refreshResolvedImages both read the marker from this tag.
        imageButton.setTag(R.id.tag_resolve_image_object, marker);

        // The null check comes first, so the unnamed end entries never count as the current case.
        if (marker.getName() != null && marker.getName().equals(currentLayer.getName())) {
            resolvedImageViews.add(imageButton);
        }

        TextView imageNumber = (TextView) imageLayout.findViewById(R.id.single_layer_resolve_image_count);
        imageNumber.setText(buttonNumber);

        // The learned badge is removed from layout, not just made invisible, when the entry is not
        // learned.
        if (!markAsLearned) {
            ImageView learned = (ImageView) imageLayout.findViewById(R.id.single_layer_resolve_learned);
            learned.setVisibility(View.GONE);
        }

        return imageLayout;
    }

    /**
     * Passes this screen's name as the first argument of the inherited three-argument trackEvent.
     */
    private void trackEvent(String action, String label) {
        trackEvent("SingleLayerActivity", action, label);
    }

    /**
     * Posted to the handler, so it runs after the current event. Every queued entry turns the main
     * image and the overlay by minus 90 degrees per count, relative to the angle each view has
     * when its shrink ends, which undoes the image turns the queue records. Each view shrinks to
     * 0.75, turns, then grows back, 250 ms per step. Then the queue and both counters are reset
     * whether or not animations are running, and r runs.
     */
    private void animateRotations(final Runnable r) {
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = pendingRotations.size() - 1; i >= 0; i--) {
                    final int value = pendingRotations.get(i) * 90 * -1;
                    // A count of 3 would give -270; it is replaced by 90, which ends at the same
                    // orientation. A count of -3 stays 270.
                    final int finalResultRotation = value == -270 ? 90 : value;

                    final ViewPropertyAnimator imageAnimation = layerImage.animate();
                    imageAnimation
                            .scaleX(0.75f)
                            .scaleY(0.75f)
                            .setDuration(250)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    imageAnimation
                                            .setDuration(250)
                                            .rotation(layerImage.getRotation() + finalResultRotation)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageAnimation
                                                            .setDuration(250)
                                                            .scaleX(1)
                                                            .scaleY(1)
                                                            .start();
                                                }
                                            })
                                            .start();
                                }
                            })
                            .start();

                    final ViewPropertyAnimator imageRotationAnimation = layerRotationImage.animate();
                    imageRotationAnimation
                            .scaleX(0.75f)
                            .scaleY(0.75f)
                            .setDuration(250)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    imageRotationAnimation
                                            .setDuration(250)
                                            .rotation(layerRotationImage.getRotation() + finalResultRotation)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    imageRotationAnimation
                                                            .setDuration(250)
                                                            .scaleX(1)
                                                            .scaleY(1)
                                                            .start();
                                                }
                                            })
                                            .start();
                                }
                            })
                            .start();
                }

                // Cleared right after the animations start, so entries not yet applied to the
                // texts are dropped and the counters stop waiting for any running text or strip
                // animation.
                pendingRotations.clear();
                pendingRotationAnimations = 0;
                pendingAnimations = 0;

                if (r != null) {
                    r.run();
                }
            }
        });
    }

    /**
     * Applies the head of pendingRotations to the texts and strip. With adFinished false it first
     * checks the trial preference: -1 skips the checks, 0 offers to start the trial, an expiry
     * time before now refuses, and any later time lets the rotation through. Refusal and cancel
     * undo the queued image turns through clearPendingRotations. With true, as right after the
     * trial starts, the checks are skipped.
     */
    private void applyAlgorithmRotation(final boolean adFinished) {
        if (!adFinished) {
            trackEvent("SingleLayer", "rotation", "Algorithmn Rotation");

            Notices.showOneTimeNotice(this, "one_time_notice_first_time_rotation", R.layout.one_time_notice_first_time_rotation);

            SharedPreferences settings = Prefs.getPreferences(this);
            final long rotationTime = settings.getLong("ALGORITHMN_ROTATION_EXPIRE_DATE", 0);
            if (rotationTime != -1) {
                final long currentTime = System.currentTimeMillis();

                // No trial yet. The method returns here, leaving the queue untouched until a
                // dialog button decides.
                if (rotationTime == 0) {
                    AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
                    builder.setTitle(R.string.algorithmn_rotation_trial_title)
                            .setMessage(R.string.algorithmn_rotation_trial_init_message)
                            .setNeutralButton(R.string.buy, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int x) {
                                    clearPendingRotations();
                                    Dialogs.openShop(SingleLayerActivity.this, "algorithmn_rotation");
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    clearPendingRotations();
                                }
                            })
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                // OK stores the expiry and re-enters with true, so the same queued
                                // entry is applied without asking again.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Prefs.getEditor(SingleLayerActivity.this).putLong("ALGORITHMN_ROTATION_EXPIRE_DATE", currentTime + 259200000).commit(); // 259200000 = 72hours trial
                                    applyAlgorithmRotation(true);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    clearPendingRotations();
                                }
                            });
                    builder.create().show();
                    return;
                }
                else if (rotationTime < currentTime) {
                    AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
                    builder.setTitle(R.string.algorithmn_rotation_trial_title)
                            .setMessage(R.string.algorithmn_rotation_trial_time_expired)
                            .setNegativeButton(R.string.buy, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Dialogs.openShop(SingleLayerActivity.this, "algorithmn_rotation");
                                }
                            })
                            .setPositiveButton(android.R.string.ok, null);
                    builder.create().show();
                    clearPendingRotations();
                    return;
                }
            }
        }

        // The entry is taken off the queue before its animations start, so the next check of
        // pendingRotations sees only the entries still waiting.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                final int rotation = pendingRotations.get(0);
                final NotationConverter converter = NotationConverter.getInstance();

                pendingRotations.remove(0);

                for (int i = 0; i < algorithmTextViews.size(); i++) {
                    // Each counter is raised for every view before any delayed runnable can run,
                    // so no end action sees 0 while other views are still to animate.
                    pendingAnimations++;

                    final int viewNumber = i;
                    // Texts start 250 ms apart: the first at once, the third after 500 ms. Each
                    // fades out in 250 ms, is rewritten, then fades back in.
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final TextView tv = algorithmTextViews.get(viewNumber);
                            final ViewPropertyAnimator textViewAnimation = tv.animate();
                            textViewAnimation
                                    .alpha(0f)
                                    .setDuration(250)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            String notation = (String) tv.getTag(R.id.tag_algorithm_string);
                                            // The tag holds the notation in the current
                                            // orientation; it is turned |rotation| quarter turns,
                                            // direction 1 for positive counts and 2 for negative
                                            // ones, and the result goes back into the tag so the
                                            // next entry builds on it. Only the displayed copy
                                            // gets the user conversion and replacements.
                                            for (int j = 0; j < Math.abs(rotation); j++) {
                                                notation = NotationConverter.getInstance().convertForRotation(notation, rotation > 0 ? 1 : 2);
                                            }
                                            String notationForUser = converter.convertForUser(notation, SingleLayerActivity.this);
                                            notationForUser = AlgorithmFormatter.applyReplacements(SingleLayerActivity.this, notationForUser);
                                            Spanned text = AlgorithmFormatter.colorizeParentheses(SingleLayerActivity.this, notationForUser);
                                            tv.setText(text);
                                            tv.setTag(R.id.tag_algorithm_string, notation);
                                            textViewAnimation
                                                    .alpha(1f)
                                                    .setDuration(250)
                                                    .withEndAction(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Whichever text or strip animation finishes last
                                                            // starts the next queued entry, and
                                                            // processNextRotation runs the trial check again.
                                                            pendingAnimations--;
                                                            if (pendingRotations.size() > 0 && pendingRotationAnimations == 0 && pendingAnimations == 0) {
                                                                processNextRotation();
                                                            }
                                                        }
                                                    })
                                                    .start();
                                        }
                                    })
                                    .start();
                        }
                    }, i * 250);
                }

                // Strip images are staggered the same way and turn 90 degrees per count, in the
                // same direction as the main image, relative to their angle when the shrink ends.
                for (int i = 0; i < resolveImageViews.size(); i++) {
                    pendingRotationAnimations++;

                    final int imageNumber = i;
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final ImageView iv = resolveImageViews.get(imageNumber);
                            final ViewPropertyAnimator imageAnimation = iv.animate();
                            imageAnimation
                                    .scaleX(0.75f)
                                    .scaleY(0.75f)
                                    .setDuration(250)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageAnimation
                                                    .setDuration(250)
                                                    .rotation(iv.getRotation() + rotation * 90)
                                                    .withEndAction(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            imageAnimation
                                                                    .setDuration(250)
                                                                    .scaleX(1f)
                                                                    .scaleY(1f)
                                                                    .withEndAction(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            pendingRotationAnimations--;
                                                                            if (pendingRotations.size() > 0 && pendingRotationAnimations == 0 && pendingAnimations == 0) {
                                                                                processNextRotation();
                                                                            }
                                                                        }
                                                                    })
                                                                    .start();
                                                        }
                                                    })
                                                    .start();
                                        }
                                    })
                                    .start();
                        }
                    }, i * 250);
                }
            }
        });
    }

    /**
     * Rebuilds the algorithm list from the case's base algorithms and user cases. Base algorithms
     * are skipped when hidden for this case, and a group with no entries gets no title.
     */
    private void refreshAlgorithmList() {
        // Truncated to whole degrees; each text's tag copy is turned by this angle.
        int exactRotation = (int) layerImage.getRotation();
        LinearLayout algorithmLinearLayout = (LinearLayout) findViewById(R.id.single_layer_algorithms_linear_layout);


        // Every entry view is rebuilt; this runs on start, after adding, editing or deleting a
        // user algorithm and after toggling hidden base algorithms.
        algorithmLinearLayout.removeAllViews();
        // The removed texts leave the rotation list too, so later rotations animate only the new ones.
        algorithmTextViews.clear();

        // The order of the two groups follows HashMap iteration, not the order of the put calls
        // below.
        HashMap<String, ArrayList> groups = new HashMap<>();
        if (currentLayer.getBaseAlgorithms().size() > 0 && !Prefs.isBaseAlgorithmsHidden(this, currentLayer.getName())) {
            groups.put("base", currentLayer.getBaseAlgorithms());
        }
        // User cases show whenever the case has any, regardless of the hide setting.
        if (currentLayer.getCases().size() > 0) {
            groups.put("user", currentLayer.getCases());
        }

        for (final Map.Entry<String, ArrayList> group : groups.entrySet()) {
            String algorithmnGroup = group.getKey();
            ArrayList algorithmns = group.getValue();

            LinearLayout titleLayout = (LinearLayout) inflater.inflate(R.layout.single_layer_algorithm_delimiter_title, null);
            TextView textView = (TextView) titleLayout.findViewById(R.id.single_layer_algorithmn_delimiter_text);
            if (algorithmnGroup.equals("base")) {
                textView.setText(getText(R.string.single_layer_algorithmn_delimiter_base));
            }
            if (algorithmnGroup.equals("user")) {
                textView.setText(getText(R.string.single_layer_algorithmn_delimiter_user));
            }
            algorithmLinearLayout.addView(titleLayout);

            int algorithmsCount = algorithmns.size();
            for (int i = 0; i < algorithmsCount; i++) {
                LinearLayout algorithmLayout = (LinearLayout) inflater.inflate(R.layout.single_layer_algorithm_text, null);
                ImageView editButton = (ImageView) algorithmLayout.findViewById(R.id.single_layer_algorithmn_edit_button);
                Object algorithm = algorithmns.get(i);

                // Base entries are plain notation strings; user entries are Case objects whose
                // moves and id are used.
                String algorithmString = "";

                if (algorithmnGroup.equals("base")) {
                    algorithmString = (String) algorithm;
                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSingleLayerAlgorithmnEditButtonBase(v);
                        }
                    });
                }

                if (algorithmnGroup.equals("user")) {
                    algorithmString = ((Case) algorithm).moves;
                    // The id lets the options dialog load, edit or delete this exact row.
                    editButton.setTag(R.id.tag_algorithm_id, ((Case) algorithm).id);
                    editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSingleLayerAlgorithmnEditButtonUser(v);
                        }
                    });
                }

                TextView textField = (TextView) algorithmLayout.findViewById(R.id.single_layer_algorithm_text);

                // The edit button keeps the stored, unturned notation, whereas the text view gets
                // a turned copy.
                editButton.setTag(R.id.tag_algorithm_string, algorithmString);

                // Displayed text: turned to the current angle, converted for the user,
                // replacements applied and parentheses coloured.
                CharSequence textForView = AlgorithmFormatter.colorizeParentheses(this, getRotatedAlgorithm(algorithmString, true));
                textField.setText(textForView);
                // The tag copy is turned by the whole angle in degrees so later quarter-turn
                // rewrites start from what the image shows; at 0 it stays the stored notation.
                if (exactRotation != 0) {
                    algorithmString = NotationConverter.getInstance().rotate(algorithmString, exactRotation);
                }
                textField.setTag(R.id.tag_algorithm_string, algorithmString);
                textField.setOnClickListener(this);
                algorithmTextViews.add(textField);

                algorithmLinearLayout.addView(algorithmLayout);

                // An 'or' delimiter follows every entry but the last in its group: 3 entries get 2
                // delimiters, a single entry none.
                if (algorithmsCount > 1 && i < algorithmsCount - 1) {
                    LinearLayout delimiterLayout = (LinearLayout) inflater.inflate(R.layout.single_layer_algorithm_delimiter_or, null);
                    algorithmLinearLayout.addView(delimiterLayout);
                }
            }
        }
    }

    /**
     * Called from handleMessage on message code 1; hands the ad view and the bannerAdRequest field
     * to FeatureFlags.loadAd.
     */
    private void loadAd() {
        AdView adView = (AdView) findViewById(R.id.ad_view_single_layer);
        FeatureFlags.loadAd(this, bannerAdRequest, adView);
    }

    /**
     * Undoes what the queue records: the main image and overlay are turned back by the queued
     * counts, then queue and counters are emptied. Used when the trial dialog refuses or is
     * dismissed, since the image already sits at the snapped angle while the texts do not.
     */
    private void clearPendingRotations() {
        animateRotations(null);
    }

    /**
     * Always enters applyAlgorithmRotation with checks on, so each queued entry after the first
     * meets the trial check again.
     */
    private void processNextRotation() {
        applyAlgorithmRotation(false);
    }

    /**
     * Shown after adding or editing a user algorithm when the image's whole-degree angle differs
     * from the saved default; e.g. default 0 with the image at 90 shows it, with the image at 0 it
     * does not.
     */
    private void showRotationDifferenceNotice() {
        int roundedRotation = (int) layerImage.getRotation();
        if (roundedRotation != defaultRotation) {
            AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
            builder.setTitle(R.string.for_your_information)
                    .setMessage(R.string.algorithmn_added_rotation_different_behavior)
                    .setPositiveButton(android.R.string.ok, null);
            builder.create().show();
        }
    }

    /**
     * Turns notation shown at the current angle back to the stored orientation: |angle / 90|
     * quarter turns with direction 2 for positive angles, the opposite of getRotatedAlgorithm. At
     * 180 that is two turns with direction 2; at 135 the integer division gives one.
     */
    protected String toCurrentRotation(String algorithm) {
        algorithm = new String(algorithm);
        int exactRotation = (int)layerImage.getRotation();

        for (int i = 0; i < Math.abs(exactRotation / 90); i++) {
            algorithm = NotationConverter.getInstance().convertForRotation(algorithm, exactRotation > 0 ? 2 : 1);
        }

        return algorithm;
    }

    /**
     * Turns stored notation to the current angle with direction 1 for positive angles, |angle /
     * 90| times, then converts it for the user. With applyReplaceRules true the replacement rules
     * are applied too, as the list does; copies passed to the editor or shared skip them.
     */
    protected String getRotatedAlgorithm(String originalAlgorithmn, boolean applyReplaceRules) {
        NotationConverter converter = NotationConverter.getInstance();
        String notation = new String(originalAlgorithmn);
        int exactRotation = (int) layerImage.getRotation();
        for (int i = 0; i < Math.abs(exactRotation / 90); i++) {
            notation = NotationConverter.getInstance().convertForRotation(notation, exactRotation > 0 ? 1 : 2);
        }
        notation = converter.convertForUser(notation, this);
        if (applyReplaceRules) {
            return AlgorithmFormatter.applyReplacements(this, notation);
        }
        return notation;
    }

    /**
     * Restores full scale on the main image and turns both images to the absolute target angle in
     * 250 ms. Only the main image carries endAction; the overlay also fades to 0.05 alpha, undoing
     * animateRotationStart.
     */
    protected void rotateLayerTo(float finalResultRotation, Runnable endAction) {
        layerImage.animate()
                .scaleX(1)
                .scaleY(1)
                .setDuration(250)
                .rotation(finalResultRotation)
                .withEndAction(endAction)
                .start();

        layerRotationImage.animate()
                .scaleX(1)
                .scaleY(1)
                .alpha(0.05f)
                .rotation(finalResultRotation)
                .setDuration(250)
                .start();
    }

    /**
     * Stores defaultRotation under a key built from the case name, then updates the lock flag:
     * green at full opacity for a non-zero angle, grey at half opacity for 0.
     */
    protected void saveDefaultRotation() {
        trackEvent("SingleLayer", "click", "Rotation locked");
        Prefs.setIntPreference(this, "single_layer_rotation_" + currentLayer.getName(), defaultRotation);
        rotationLockFlag.setImageResource(defaultRotation != 0 ? R.drawable.flag_rotation_lock_green : R.drawable.flag_rotation_lock_gray);
        rotationLockFlag.setAlpha(defaultRotation != 0 ? 1f : 0.5f);
        Toast.makeText(this, getString(R.string.set_rotation_as_default_saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void refreshDrawerMenu() {
        super.populateDrawerMenu(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = Prefs.getPreferences(SingleLayerActivity.this);
                CheckBox hideBaseAlgorithmns = (CheckBox) findViewById(R.id.action_single_layer_hide_base_algorithms)
                        .findViewById(R.id.drawer_menu_entry_text);
                hideBaseAlgorithmns.setChecked(pref.getBoolean("single_layer_hide_base_algorithms_" + currentLayer.getName(),
                        Prefs.hideBaseDefault));
                hideBaseAlgorithmns.setVisibility(pref.getBoolean("single_layer_hide_base_algorithms_all",
                        Prefs.hideAllBaseDefault) ? View.GONE : View.VISIBLE);

                View learnAlgorithmnEntry = findViewById(R.id.action_single_layer_mark_as_learned);
                boolean learned = currentLayer.isLearned();
                learnLabel = (TextView) learnAlgorithmnEntry.findViewById(R.id.drawer_menu_entry_text);
                learnLabel.setText(getString(learned ? R.string.mark_as_unlearned : R.string.mark_as_learned));

                View favoriteAlgorithmnEntry = findViewById(R.id.action_single_layer_mark_as_favorite);
                favoriteLabel = (TextView) favoriteAlgorithmnEntry.findViewById(R.id.drawer_menu_entry_text);
                favoriteLabel.setText(getString(currentLayer.getFavoriteId() != null ? R.string.mark_as_unfavorite : R.string.mark_as_favorite));
            }
        });
    }

    /**
     * The colour is the tint of this case; -1 means no tint and a grey flag.
     */
    protected void updateColorizeFlag() {
        ViewUtils.setImageTint(layerImage, currentLayer.getColor());
        colorizeFlag.setImageResource(currentLayer.getColor() != -1 ? R.drawable.flag_colorize_green : R.drawable.flag_colorize_gray);
        colorizeFlag.setAlpha(currentLayer.getColor() != -1 ? 1f : 0.5f);
        colorizeFlag.bringToFront();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == AddAlgorithmnActivity.newAlgorithmnRequestCode) {
            if (resultCode == RESULT_OK) {
                // The editor returns notation as shown at the current angle; it is turned back
                // before storing. The in-memory case list grows only when the insert returns an
                // id, but the rotation notice shows either way.
                String completeAlgorithmn = data.getStringExtra("completeAlgorithmn");
                completeAlgorithmn = toCurrentRotation(completeAlgorithmn);
                Long completeId = algorithmStore.insertAlgorithm(currentLayer.getName(), completeAlgorithmn, Prefs.defaultCategoryId);
                if (completeId != null) {
                    Case algo = new Case();
                    algo.id = completeId;
                    algo.name = currentLayer.getName();
                    algo.moves = completeAlgorithmn;
                    currentLayer.getCases().add(algo);
                    trackEvent("Added", "Algorithmn");
                    refreshAlgorithmList();
                }
                showRotationDifferenceNotice();
            }
        }
        else if (requestCode == AddAlgorithmnActivity.editAlgorithmnRequestCode) {
            if (resultCode == RESULT_OK) {
                // After a successful database update the in-memory case is matched by id; with no
                // match the list is rebuilt from the unchanged cases.
                long algorithmId = data.getLongExtra("algorithmnId", 0);
                String completeAlgorithmn = data.getStringExtra("completeAlgorithmn");
                completeAlgorithmn = toCurrentRotation(completeAlgorithmn);
                boolean success = algorithmStore.updateAlgorithmText(algorithmId, completeAlgorithmn);
                if (success) {
                    int caseCount = currentLayer.getCases().size();
                    for (int j = 0; j < caseCount; j++) {
                        Case algo = currentLayer.getCases().get(j);
                        if (algo.id == algorithmId) {
                            algo.moves = completeAlgorithmn;
                            break;
                        }
                    }
                    trackEvent("Changed", "Algorithmn");
                    refreshAlgorithmList();
                }
                showRotationDifferenceNotice();
            }
        }
        else if (requestCode == 2000) {
            openAddAlgorithm();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.single_layer_algorithm_text) {
            trackEvent("SingleLayer", "click", "Algorithmn Notation");
            ViewUtils.showAlgorithmNotationDialog(this, (String) view.getTag(R.id.tag_algorithm_string));
        }
        else if (view.getId() == R.id.single_layer_resolve_image) {
            trackEvent("SingleLayer", "click", "Resolve Images OLL");

            Marker marker = (Marker) view.getTag(R.id.tag_resolve_image_object);
            // The unnamed end entries of the strip, and cases with no repository reference, do
            // nothing when tapped.
            if (marker.getName() == null || marker.getName().isEmpty()) {
                return;
            }

            final Setting layer = layerRepository.getLayerReference(marker.getName());
            if (layer == null) {
                return;
            }

            // Opens another instance of this screen for the tapped case after the press animation.
            ViewUtils.animatePressThen(view, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SingleLayerActivity.this, SingleLayerActivity.class);
                    // The reference's layer type, category position and position are what onCreate
                    // reads.
                    intent.putExtra("intent_key_layer_type", layer.getLayerType());
                    intent.putExtra("intent_key_category_position", layer.getCategoryPosition());
                    intent.putExtra("intent_key_layer_position", layer.getPosition());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * The view argument is unused, so the drawer passes null.
     */
    public void onClickColorizeLayer(View view) {
        trackEvent("SingleLayer", "click", "Layer colorized");
        ViewUtils.animatePressThen(colorizeFlag, new Runnable() {
            @Override
            public void run() {
                int currentColor = currentLayer.getColor();
                // Starts the colour dialog from the current tint. -1, no tint, has all bits set,
                // so the dialog starts at 255, 255, 255.
                Dialogs.showColorFilterDialog(SingleLayerActivity.this, currentLayer.getImageResource(), Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor), new Dialogs.ColorChangeListener() {
                    @Override
                    public void onColorChanged(int red, int green, int blue) {
                        // Color.rgb makes an opaque colour, so picking 255, 255, 255 yields -1
                        // again and the flag turns grey as for no tint. The value is saved per
                        // case, applied to the main image and reloaded into strip entries of this
                        // case.
                        int color = Color.rgb(red, green, blue);
                        Prefs.setIntPreference(SingleLayerActivity.this, "single_layer_colorize_" + currentLayer.getName(), color);
                        currentLayer.setColor(color);
                        updateColorizeFlag();
                        refreshResolvedImages();
                    }
                });
            }
        });
    }

    /**
     * Writes the flipped learned state to the database, then flips the in-memory state and updates
     * the drawer label and flag; learnLabel must already be set by refreshDrawerMenu.
     */
    public void onClickLearnAlgorithmn(View view) {
        trackEvent("SingleLayer", "click", "Algorithm learned");
        algorithmStore.setLearned(layerType, currentCategory.getTitle(), currentLayer.getName(),!currentLayer.isLearned());
        currentLayer.setLearned(!currentLayer.isLearned());
        if (currentLayer.isLearned()) {
            learnLabel.setText(getString(R.string.mark_as_unlearned));
            learnedFlag.setAlpha(1f);
        }
        else {
            learnLabel.setText(getString(R.string.mark_as_learned));
            learnedFlag.setAlpha(0.5f);
        }
        learnedFlag.setImageResource(currentLayer.isLearned() ? R.drawable.green_check_48x48 : R.drawable.white_check_48x48);
        ViewUtils.animatePress(learnedFlag);
    }

    /**
     * Toggles favourite state through the database and mirrors it in the drawer label and flag;
     * favoriteLabel must already be set by refreshDrawerMenu.
     */
    public void onClickMarkAsFavorite(View view) {
        trackEvent("SingleLayer", "click", "Algorithm marked as favorite");
        // It is a favorite already
        if (currentLayer.getFavoriteId() != null) {
            // The favourite id is the key used for deletion.
            algorithmStore.deleteFavorite(currentLayer.getFavoriteId());
            currentLayer.setFavoriteId(null);
            favoriteLabel.setText(getString(R.string.mark_as_favorite));
            favoriteFlag.setAlpha(0.5f);
        }
        // Not favorite yet
        else {
            // The value returned by insertFavorite becomes the favourite id. A non-null value marks
            // the case as favourite.
            currentLayer.setFavoriteId(algorithmStore.insertFavorite(currentLayer.getName(), 2));
            favoriteLabel.setText(getString(R.string.mark_as_unfavorite));
            favoriteFlag.setAlpha(1f);
        }
        // The flag image follows the stored id rather than the branch taken.
        favoriteFlag.setImageResource(currentLayer.getFavoriteId() != null ? R.drawable.favorite_layer_flag_green : R.drawable.favorite_layer_flag_gray);
        ViewUtils.animatePress(favoriteFlag);
    }

    /**
     * After the press animation a prompt appears only when the image angle or the saved angle is
     * non-zero. OK saves the current whole-degree angle; reset saves 0 and brings image and texts
     * back to 0.
     */
    public void onClickRotationLock(View view) {
        ViewUtils.animatePressThen(rotationLockFlag, new Runnable() {
            @Override
            public void run() {
                if ((int) layerImage.getRotation() == 0 && Prefs.getSingleLayerRotation(SingleLayerActivity.this, currentLayer.getName()) == 0) {
                    Toast.makeText(SingleLayerActivity.this, R.string.nothing_to_do, Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = Dialogs.createDialogBuilder(SingleLayerActivity.this);
                builder.setTitle(R.string.set_rotation_as_default)
                        .setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                defaultRotation = 0;
                                saveDefaultRotation();
                                // Reset traced with the image at 180: 2 is queued and
                                // animateRotations turns the image by -180 to 0 and empties the
                                // queue; the runnable then queues -2, so the texts go two quarter
                                // turns back through the normal path, trial check included.
                                final int rotation = (int) layerImage.getRotation() / 90;
                                pendingRotations.add(rotation);
                                animateRotations(new Runnable() {
                                    @Override
                                    public void run() {
                                        pendingRotations.add(rotation * -1);
                                        processNextRotation();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any snapped angle from -360 to 360 can be saved this way, e.g.
                                // -90 or 360.
                                defaultRotation = (int) layerImage.getRotation();
                                saveDefaultRotation();
                            }
                        });
                builder.create().show();
            }
        });
    }

    public void onSingleLayerAlgorithmnAddClick(View view) {
        // Buyers go straight to openAddAlgorithm, which still calls Prefs.checkUserAlgorithmLimit.
        // Otherwise a one-time notice gets request code 2000 and a runnable that feeds 2000 into
        // onActivityResult, which also ends in openAddAlgorithm.
        if (Prefs.getBooleanPreference(this, "inapp_purchase_unlimited_user_algorithm", false)) {
            openAddAlgorithm();
        } else {
            Notices.showOneTimeNoticeWithCallback(this,
                    "one_time_notice_single_layer_user_algorithmns",
                    R.layout.one_time_notice_single_layer_user_algorithmns,
                    this, 2000, new Runnable() {
                        @Override
                        public void run() {
                            onActivityResult(2000, RESULT_OK, null);
                        }
                    });
        }
    }

    /**
     * Options for a base algorithm: item 0 shares, item 1 copies into a new user algorithm. The
     * notation comes from the edit button's tag, the stored orientation.
     */
    public void onSingleLayerAlgorithmnEditButtonBase(View v) {
        final String algorithmString = (String) v.getTag(R.id.tag_algorithm_string);

        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        builder.setTitle(getString(R.string.action_mode_options))
                .setItems(R.array.options_single_layer_base_algorithmn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Shared text is the tag notation followed by the category
                                // subtitle in parentheses.
                                String sharedAlgorithm = algorithmString + " (" + currentCategory.getSubtitle() + ")";
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, sharedAlgorithm);
                                shareIntent.setType("text/plain");
                                startActivity(shareIntent);
                                trackEvent("Shared - Base", "Algorithmn");
                                break;
                            case 1:
                                if (Prefs.checkUserAlgorithmLimit(SingleLayerActivity.this)) {
                                    // The copy is turned to the current angle without
                                    // replacements; the editor's result is turned back in
                                    // onActivityResult.
                                    String copiedAlgorithm = getRotatedAlgorithm(algorithmString, false);
                                    Intent intentNew = new Intent(SingleLayerActivity.this, AddAlgorithmnActivity.class);
                                    intentNew.putExtra("algorithmnString", copiedAlgorithm);
                                    startActivityForResult(intentNew, AddAlgorithmnActivity.newAlgorithmnRequestCode);
                                    trackEvent("Copy - Base", "Algorithmn");
                                }
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Options for a user algorithm by item index: 0 share, 1 edit, 2 copy, 3 delete. Items 0 to 2
     * reload the row by the id tag and turn its moves to the current angle before use.
     */
    public void onSingleLayerAlgorithmnEditButtonUser(View v) {
        final Long algorithmId = (Long) v.getTag(R.id.tag_algorithm_id);

        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        builder.setTitle(getString(R.string.action_mode_options))
                .setItems(R.array.options_single_layer_algorithmn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Case algoSelected = algorithmStore.getAlgorithm(algorithmId);
                                if (algoSelected != null) {
                                    String moves = getRotatedAlgorithm(algoSelected.moves, false);
                                    String sharedAlgorithm = moves + " (" + currentCategory.getSubtitle() + ")";
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, sharedAlgorithm);
                                    shareIntent.setType("text/plain");
                                    startActivity(shareIntent);
                                    trackEvent("Shared - User", "Algorithmn");
                                }
                                break;
                            case 1:
                                Case algorithm = algorithmStore.getAlgorithm(algorithmId);
                                if (algorithm != null) {
                                    String notation = getRotatedAlgorithm(algorithm.moves, false);
                                    Intent intentEdit = new Intent(SingleLayerActivity.this, AddAlgorithmnActivity.class);
                                    intentEdit.putExtra("algorithmnId", algorithm.id);
                                    intentEdit.putExtra("algorithmnString", notation);
                                    startActivityForResult(intentEdit, AddAlgorithmnActivity.editAlgorithmnRequestCode);
                                }
                                trackEvent("Edit - User", "Algorithmn");
                                break;
                            case 2:
                                if (Prefs.checkUserAlgorithmLimit(SingleLayerActivity.this)) {
                                    Case algoCopy = algorithmStore.getAlgorithm(algorithmId);
                                    if (algoCopy != null) {
                                        Intent intentCopy = new Intent(SingleLayerActivity.this, AddAlgorithmnActivity.class);
                                        intentCopy.putExtra("algorithmnString", getRotatedAlgorithm(algoCopy.moves, false));
                                        startActivityForResult(intentCopy, AddAlgorithmnActivity.newAlgorithmnRequestCode);
                                    }
                                    trackEvent("Copy - User", "Algorithmn");
                                }
                                break;
                            case 3:
                                // Only after the database delete succeeds: the entry's wrapper,
                                // two parents above the button, fades out, then the case leaves
                                // the in-memory list and the list is rebuilt.
                                boolean success = algorithmStore.deleteAlgorithm(algorithmId);
                                if (success) {
                                    final LinearLayout algorithmWrapper = (LinearLayout) v.getParent().getParent();
                                    final ViewPropertyAnimator algorithmWrapperAnimation = algorithmWrapper.animate();
                                    algorithmWrapperAnimation
                                            .alpha(0f)
                                            .setDuration(250)
                                            .withEndAction(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int caseCount = currentLayer.getCases().size();
                                                    for (int j = 0; j < caseCount; j++) {
                                                        Case algo = currentLayer.getCases().get(j);
                                                        if (algo.id == algorithmId) {
                                                            currentLayer.getCases().remove(j);
                                                            break;
                                                        }
                                                    }
                                                    trackEvent("Delete - User", "Algorithmn");
                                                    refreshAlgorithmList();
                                                }
                                            });
                                }
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    public void onSingleLayerOrientationDisclaimerClick(View v) {
        AlertDialog.Builder builder = Dialogs.createDialogBuilder(this);
        builder.setTitle(R.string.single_layer_title_images_to_resolve)
                .setMessage(R.string.single_layer_images_to_resolve_disclaimer)
                .setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }

    /**
     * Called after the tint changes; reloads each strip entry that names this case by its marker
     * name.
     */
    protected void refreshResolvedImages() {
        Iterator<OPImageView> iterator = resolvedImageViews.iterator();
        while (iterator.hasNext()) {
            OPImageView imageButton = iterator.next();
            Marker marker = (Marker) imageButton.getTag(R.id.tag_resolve_image_object);
            if (marker != null) {
                // The entry keeps the angle it is shown at; reloading would reset it to the saved one.
                float rotation = imageButton.getRotation();
                imageButton.setOllPllImageId(marker.getName());
                imageButton.setRotation(rotation);
            }
        }
    }

    /**
     * Drag start: the main image shrinks to 0.75 while the overlay grows to 1.25 and becomes
     * opaque; rotateLayerTo reverses both on release.
     */
    protected void animateRotationStart() {
        layerImage.animate()
                .scaleX(0.75f)
                .scaleY(0.75f)
                .setDuration(250)
                .start();

        layerRotationImage.animate()
                .scaleX(1.25f)
                .scaleY(1.25f)
                .alpha(1)
                .setDuration(250)
                .start();
    }

    @Override
    protected void onDrawerMenuEntrySelected(View view) {
        super.onDrawerMenuEntrySelected(view);
        boolean hideBaseAlgorithms;
        switch (view.getId()) {
            case R.id.action_single_layer_colorize:
                trackEvent("SingleLayer", "Colorize", "Menu");
                onClickColorizeLayer(null);
                break;
            case R.id.action_single_layer_create_shortcut:
                trackEvent("SingleLayer", "Create Shortcut", "Menu");
                trackEvent("Shortcut", "Create Shortcut", "Layer");
                ShortcutHelper.createSingleLayerShortcut(this, layerType, categoryPosition, layerPosition, currentLayer.getImageResource(), currentCategory.getSubtitle() + " (" + getString(R.string.shortcut_suffix_layer) + ")");
                break;
            case R.id.action_single_layer_hide_base_algorithms:
                // The checkbox is flipped by hand from its current state, saved per case and the
                // list rebuilt, which drops or restores the base group.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.drawer_menu_entry_text);
                Notices.showOneTimeNotice(this, "one_time_notice_hide_base_algorithms", R.layout.one_time_notice_hide_base_algorithms);
                trackEvent("SingleLayer", "Hide Base Algorithms", "Menu");
                hideBaseAlgorithms = !checkBox.isChecked();
                checkBox.setChecked(hideBaseAlgorithms);
                Prefs.setBooleanPreference(this, "single_layer_hide_base_algorithms_" + currentLayer.getName(), hideBaseAlgorithms);
                reloadAlgorithmList();
                break;
            case R.id.action_single_layer_mark_as_favorite:
                trackEvent("SingleLayer", "Mark As Favorite", "Menu");
                onClickMarkAsFavorite(null);
                break;
            case R.id.action_single_layer_mark_as_learned:
                trackEvent("SingleLayer", "Mark As Learned", "Menu");
                onClickLearnAlgorithmn(null);
                break;
            case R.id.action_single_layer_set_rotation_as_default:
                trackEvent("SingleLayer", "Rotation As Default", "Menu");
                onClickRotationLock(null);
                break;
        }
    }

    /**
     * Opens the editor with no notation for a new algorithm, only when
     * Prefs.checkUserAlgorithmLimit allows.
     */
    public void openAddAlgorithm() {
        if (Prefs.checkUserAlgorithmLimit(this)) {
            Intent intent = new Intent(SingleLayerActivity.this, AddAlgorithmnActivity.class);
            startActivityForResult(intent, AddAlgorithmnActivity.newAlgorithmnRequestCode);
        }
    }

    /**
     * Rebuilds the algorithm list; used after the hide-base setting changes.
     */
    protected void reloadAlgorithmList() {
        refreshAlgorithmList();
    }

}
