/*
 * Base screen for the trainer's activities, which can wrap a content layout in a left-hand
 * navigation drawer and fill that drawer from menu resources. Subclasses call setLayout with
 * isDrawerLayout true to get the drawer; the overridden setContentView gives a plain layout
 * instead. setLayout stores menuResId, builds the drawer views and posts refreshDrawerMenu, which
 * turns the activity menu plus the quick-navigation menu into clickable rows. A tapped row spins
 * its icon, closes the drawer and then calls onDrawerMenuEntrySelected, which subclasses extend
 * for their own entries. onCreate also sets up analytics, can load an interstitial ad, and starts
 * a background task that loads the OLL and PLL layer groups.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.services.LayerRepository;

/**
 * Abstract, so it is only used as a superclass. Subclasses are expected to pick drawer or plain
 * layout before drawer state such as menuResId or drawerLayout is used; both stay null on the
 * plain path.
 */
public abstract class DrawerActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Static, so every activity shares one analytics instance and tracker; each onCreate with
     * analytics enabled replaces both. They stay null until some activity runs onCreate with
     * analytics enabled, and trackEvent checks analytics before using tracker.
     */
    protected static GoogleAnalytics analytics;
    protected static Tracker tracker;
    protected InterstitialAd interstitialAd;
    protected AdRequest adRequest;
    /**
     * Non-null only after setLayout runs on the drawer path. populateDrawerMenu and
     * onCreateOptionsMenu use it to tell whether this activity has a drawer.
     */
    protected Integer menuResId;
    protected DrawerLayout drawerLayout;
    protected FrameLayout drawerContent;
    protected LinearLayout drawerMenu;
    protected ImageView menuSwitch;
    /**
     * Created on the thread that builds the activity, normally the main thread, so posted
     * runnables can touch views.
     */
    protected Handler handler = new Handler();
    /**
     * Runs the tap in three timed steps: wait 300 ms, spin the row's icon, and once the spin
     * finishes close the drawer. After another 300 ms it calls onDrawerMenuEntrySelected with the
     * row, whose id was set to the menu item id. Without the second delay the next screen would
     * start while the drawer is still closing.
     */
    protected OnClickListener menuEntryClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView drawerMenuEntryIcon = (ImageView) view.findViewById(R.id.drawer_menu_entry_icon);
                    ViewUtils.spinView(drawerMenuEntryIcon, new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onDrawerMenuEntrySelected(view);
                                }
                            }, 300);
                        }
                    });
                }
            }, 300);
        }
    };
    /**
     * Toggles the drawer. It is attached both to the switch in the drawer layout and to the
     * action-bar opener built in onCreateOptionsMenu.
     */
    protected OnClickListener menuSwitchClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (!isDrawerOpen()) {
                openDrawer();
            } else {
                closeDrawer();
            }
        }
    };

    /**
     * Builds a new interstitial and shows it from onAdLoaded, so it appears as soon as loading
     * finishes. If loading fails, nothing is shown.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * When isDrawerLayout is true, the given layout goes inside the drawer_content frame of a
     * blank drawer layout, and that whole tree becomes the content view. A null drawerMenuId falls
     * back to the empty menu resource, so menuResId is never null on this path and the
     * quick-navigation entries still appear. isDrawerLayout is unboxed, so passing null throws.
     */
    public void setLayout(Integer layoutId, Boolean isDrawerLayout, Integer drawerMenuId) {
        if (isDrawerLayout) {
            menuResId = drawerMenuId != null ? drawerMenuId : R.menu.menu_empty;

            drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.drawer_layout_blank, null);
            drawerContent = (FrameLayout) drawerLayout.findViewById(R.id.drawer_content);
            View content = getLayoutInflater().inflate(layoutId, null);
            drawerContent.addView(content);
            drawerMenu = (LinearLayout) drawerLayout.findViewById(R.id.drawer_menu);
            menuSwitch = (ImageView) drawerLayout.findViewById(R.id.main_page_action_bar_menu_switch);
            if (menuSwitch != null) {
                menuSwitch.setOnClickListener(menuSwitchClickListener);
            }

            // The null toolbar and zero string ids mean the toggle is used only as a listener for
            // slide events, not to draw a hamburger icon.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, 0, 0) {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Moves the page with the drawer and turns the switch in step with it. At
                    // slideOffset 0.5 the content shifts 125 px and the switch turns 45 degrees;
                    // fully open gives 250 px and 90 degrees.
                    drawerContent.setTranslationX(250 * slideOffset);
                    if (menuSwitch != null) {
                        menuSwitch.setRotation(90 * slideOffset);
                    }
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            };
            drawerLayout.setDrawerListener(drawerToggle);

            // Filling the menu is posted to run on a later pass of the message loop, after the
            // current lifecycle step has finished, instead of during setLayout.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDrawerMenu();
                }
            });

            // Calls the superclass directly, because this class's own setContentView would send
            // the call back into setLayout.
            super.setContentView(drawerLayout);
        } else {
            super.setContentView(layoutId);
        }
    }

    /**
     * Clears the drawer's item container and rebuilds it. The activity's own menu comes first,
     * then the quick-navigation menu. Items with id 0 become headlines, checkable items become
     * checkbox rows, and the rest become plain rows. Each row takes the item's id, so
     * onDrawerMenuEntrySelected can switch on view.getId(). When menuResId is null (no drawer),
     * only the callback runs.
     */
    public void populateDrawerMenu(Runnable callback) {
        if (menuResId != null) {
            int[] menuResIds = {menuResId, R.menu.menu_quick_navigation};

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout container = (LinearLayout) drawerMenu.findViewById(R.id.drawer_menu_items_container);
            container.removeAllViews();

            for (int resId : menuResIds) {
                boolean shouldContinue = false;
                switch (resId) {
                    case R.menu.menu_quick_navigation:
                        // Quick navigation is left out on MainActivity and whenever the user has
                        // turned it off in Prefs.
                        shouldContinue = getClass().equals(MainActivity.class) || !Prefs.isQuickNavigationShown(this);
                        break;
                }

                if (shouldContinue) {
                    continue;
                }

                // A PopupMenu with no anchor is used only as a Menu to inflate into; it is never
                // shown.
                PopupMenu popupMenu = new PopupMenu(DrawerActivity.this, null);
                Menu menu = popupMenu.getMenu();
                getMenuInflater().inflate(resId, menu);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem menuItem = menu.getItem(i);
                    LinearLayout view = null;
                    // Menu items without an explicit id report 0, which is how headline entries
                    // are marked in the menu resources.
                    if (menuItem.getItemId() == 0) {
                        LinearLayout headline = (LinearLayout) inflater.inflate(R.layout.drawer_menu_headline, null);
                        ((TextView) headline.findViewById(R.id.drawer_menu_headline_text)).setText(menuItem.getTitle());
                        container.addView(headline);
                    } else {
                        if (!menuItem.isCheckable()) {
                            view = (LinearLayout) inflater.inflate(R.layout.drawer_menu_entry_default, null);
                            ((TextView) view.findViewById(R.id.drawer_menu_entry_text)).setText(menuItem.getTitle());
                        }

                        if (menuItem.isCheckable()) {
                            view = (LinearLayout) inflater.inflate(R.layout.drawer_menu_entry_checkbox, null);
                            CheckBox checkboxText = (CheckBox) view.findViewById(R.id.drawer_menu_entry_text);
                            checkboxText.setText(menuItem.getTitle());
                            checkboxText.setChecked(menuItem.isChecked());
                        }

                        if (view != null) {
                            view.setId(menuItem.getItemId());
                            ((ImageView) view.findViewById(R.id.drawer_menu_entry_icon)).setImageDrawable(menuItem.getIcon());
                            view.setOnClickListener(menuEntryClickListener);
                            container.addView(view);
                        }
                    }
                }
            }
        }

        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Sends nothing when analytics was never set up or the user has since turned it off. The send
     * is posted to the handler rather than run inline.
     */
    protected void trackEvent(final String category, final String action, final String label) {
        if (analytics != null && Prefs.isGoogleAnalyticsEnabled(this)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
                }
            });
        }
    }

    /**
     * False for plain-layout activities, because drawerLayout stays null there.
     */
    protected boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerMenu);
    }

    protected void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    public void refreshDrawerMenu() {
        populateDrawerMenu(null);
    }

    /**
     * Back closes an open drawer first; only a second press leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(drawerMenu);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns to MainActivity. CLEAR_TOP removes the activities above an existing MainActivity
     * instead of adding another copy to the back stack.
     */
    public void onClickDrawerMenuHeaderIcon(View view) {
        ViewUtils.animatePressThen(view, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DrawerActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Prefs.isGoogleAnalyticsEnabled(this)) {
            analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.ga_tracker_base_config);
            // Trims the class name to its simple part, so "activities.ShopActivity" becomes
            // "ShopActivity", and logs it as the opening event.
            tracker.setScreenName(getTitle().toString());
            String activity = getLocalClassName();
            activity = activity.substring(activity.lastIndexOf('.') + 1);
            trackEvent("Activity", "opening", activity);
        }

        // Loading the ad is posted, so it starts only after onCreate, and with it the subclass's
        // setLayout, has finished.
        if (Prefs.shouldShowAdNow(this)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadInterstitialAd();
                }
            });
        }

        new ServiceInitTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        // Adds the action-bar drawer opener only for drawer activities. It replaces menuSwitch
        // with a new image view, so the slide rotation then applies to that view. Returning false
        // on the plain path shows no options menu.
        if (menuResId != null) {
            getMenuInflater().inflate(R.menu.menu_drawer, menu);
            MenuItem menuOpener = menu.findItem(R.id.action_open_menu_drawer);
            menuSwitch = (ImageView) getLayoutInflater().inflate(R.layout.menu_opener_item_image, null);
            if (menuSwitch != null) {
                menuSwitch.setOnClickListener(menuSwitchClickListener);
                menuOpener.setActionView(menuSwitch);
            }
            result = true;
        }

        return result;
    }

    /**
     * Handles only the quick-navigation ids; any other id is ignored here. Subclasses call super
     * and then handle their own ids. OLL and PLL both open LastLayerActivity and differ only in
     * the layer-type extra.
     */
    protected void onDrawerMenuEntrySelected(View view) {
        switch (view.getId()) {
            case R.id.action_quick_navigation_homepage:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.action_quick_navigation_oll: {
                Intent intent = new Intent(this, LastLayerActivity.class);
                intent.putExtra("intent_parameter_layer_type", "layer_type_oll");
                startActivity(intent);
            }
            break;
            case R.id.action_quick_navigation_pll: {
                Intent intent = new Intent(this, LastLayerActivity.class);
                intent.putExtra("intent_parameter_layer_type", "layer_type_pll");
                startActivity(intent);
            }
            break;
            case R.id.action_quick_navigation_own:
                startActivity(new Intent(this, UserAlgorithmActivity.class));
                break;
            case R.id.action_quick_navigation_search:
                startActivity(new Intent(this, AlgorithmSearchActivity.class));
                break;
            case R.id.action_quick_navigation_timer:
                startActivity(new Intent(this, TimerActivity.class));
                break;
            case R.id.action_quick_navigation_training:
                startActivity(new Intent(this, TrainingShowcaseActivity.class));
                break;
        }
    }

    /**
     * Every plain setContentView(int) call, including subclass ones, becomes a drawer-less
     * setLayout.
     */
    @Override
    public void setContentView(int layoutResId) {
        setLayout(layoutResId, false, null);
    }

    /**
     * Asks the LayerRepository singleton for the OLL and PLL groups on a background thread. The
     * returned groups are discarded here, so the only point is to have the repository load them
     * away from the UI thread.
     */
    protected class ServiceInitTask extends AsyncTask<Void, Void, Void> {

        protected Void loadLayerGroups(Void... params) {
            LayerRepository.getInstance(getApplicationContext()).getOllGroups();
            LayerRepository.getInstance(getApplicationContext()).getPllGroups();
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadLayerGroups(params);
        }
    }
}
