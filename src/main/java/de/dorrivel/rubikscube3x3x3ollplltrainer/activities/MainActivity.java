/*
 * Runs the main screen, a swipeable pager of section fragments tied to a row of tab views, with
 * two stacked headline texts that cross-fade while the user swipes. onCreate restores the last
 * selected page from preferences and queues message 1, so the rate dialog, changelog, first-run
 * notice, billing bind and ad loading all run after onCreate has returned. Binding the billing
 * service leads to restorePurchases, which rebuilds the purchase-related preferences from the
 * items the service reports as owned and then refreshes every fragment. Each page selection is
 * saved, so the next launch reopens the same page.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.MainPagerAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.TabController;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Dialogs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShortcutHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnIntSelected;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.BaseFragment;
import de.dorrivel.rubikscube3x3x3ollplltrainer.pager.ZoomPageTransformer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Main page activity
 */
public class MainActivity extends DrawerActivity implements Handler.Callback {
    /**
     * Created while the activity is constructed on the main thread, so message 1, the posted
     * startup task, the billing callbacks and the back-press reset all run on the UI thread, in
     * the order they were queued.
     */
    private Handler messageHandler = new Handler(this);
    protected TabController tabController;
    protected ViewPager sectionPager;
    protected MainPagerAdapter pagerAdapter;
    protected TextView currentHeadline;
    protected TextView nextHeadline;
    protected ImageView backgroundImage;
    /**
     * Set for 1500 ms after a first back press when double-click close is enabled; a second press
     * inside that window closes the activity.
     */
    protected boolean backPressedOnce;
    AdRequest bannerAdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setLayout(R.layout.activity_main, true, R.menu.menu_main);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar!=null) {
            supportActionBar.hide();
        }

        this.backgroundImage = (ImageView)findViewById(R.id.background_image);
        this.sectionPager = (ViewPager)findViewById(R.id.main_section_view_pager);
        this.sectionPager.setPageTransformer(true, new ZoomPageTransformer());
        // Keeps every page's fragment alive, so no page is torn down while swiping and
        // refreshFragments can reach all of them.
        this.sectionPager.setOffscreenPageLimit(Integer.MAX_VALUE);
        this.pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        this.sectionPager.setAdapter(this.pagerAdapter);
        this.sectionPager.setOnPageChangeListener(this.pageChangeListener);

        // The order of the addTab calls gives each tab its index, and that index is used as a
        // pager position in selectTab and updateTabColors, so it must follow the adapter's page
        // order.
        this.tabController = new TabController(this, this.sectionPager);
        this.tabController.setTabSelectionListener(this.tabSelectionListener);
        this.tabController.addTab(findViewById(R.id.tab_quick_access));
        this.tabController.addTab(findViewById(R.id.tab_training));
        this.tabController.addTab(findViewById(R.id.tab_algorithms));
        this.tabController.addTab(findViewById(R.id.tab_support));
        this.tabController.addTab(findViewById(R.id.tab_tutorials));
        
        this.currentHeadline = (TextView)findViewById(R.id.main_page_tab_headline_current);
        this.nextHeadline = (TextView)findViewById(R.id.main_page_tab_headline_next);
        
        int selectedIndex;
        // This is the pager position that onPageSelected last stored; on first run
        // Prefs.defaultMainPage is used instead.
        selectedIndex = Prefs.getIntPreference(this, "custom_settings_main_page_selected", Prefs.defaultMainPage);
        this.tabController.selectTab(selectedIndex);
        
        // Queuing the message instead of calling runStartupTasks directly defers the dialogs and
        // billing work until onCreate and the current main-thread work have finished.
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Posted by runStartupTasks, so it runs one handler turn after the startup dialogs have been
     * launched. It requests the billing bind before loading the banner ad.
     */
    protected Runnable startupTask = new Runnable() {
		@Override
		public void run() {
			bindBillingService();
			loadAds();
		}
	};
	
	private void loadAds() {
		AdView adView = (AdView)findViewById(R.id.ad_view_main_activity);
		FeatureFlags.loadAd(this, bannerAdRequest, adView);
	}
	
	IInAppBillingService billingService;
	/**
	 * Converts the binder into the billing interface. restorePurchases is posted rather than
	 * called inline, so it runs after this callback returns.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the next restorePurchases request a new bind instead of
			// calling a dead service, and makes onDestroy skip unbinding.
			billingService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					restorePurchases();
				}
			});
		}
	};
	
	/**
	 * When no service is connected yet, this only requests a bind; the connection callback then
	 * calls it again. Otherwise it asks for owned in-app items (billing API version 3, no
	 * continuation token). Response code 0 means success, and any other code leaves the
	 * preferences untouched. A RemoteException is ignored.
	 */
	private void restorePurchases() {
		if(billingService==null) {
			bindBillingService();
			return;
		}
		try {
			Bundle available = billingService.getPurchases(3, getPackageName(), "inapp", null);

			int responseCode = available.getInt("RESPONSE_CODE");
			if(responseCode==0) {
				// The ad banner preference, a stored -1 expire date and the three unlimited flags
				// are reset before the loop. After that, only items the service currently reports
				// as purchased are reapplied through Prefs.applyPurchase.
				Prefs.showAdBanner(this);
				if(Prefs.getPreferences(this).getLong("ALGORITHMN_ROTATION_EXPIRE_DATE", 0)==-1) {
					Prefs.getEditor(this).putLong("ALGORITHMN_ROTATION_EXPIRE_DATE", 0).commit();
				}
				Prefs.setBooleanPreference(this, "inapp_purchase_unlimited_user_algorithm", false);
				Prefs.setBooleanPreference(this, "inapp_purchase_unlimited_sites_user_algorithm_pdf_print", false);
				Prefs.setBooleanPreference(this, "inapp_purchase_unlimited_custom_colors", false);
				ArrayList<String> list = available.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				try {
					// Only entries with purchaseState 0 (purchased) are counted. For example,
					// three entries where one has state 1 store shop_count 2.
					int count = 0;
					for(String object : list) {
						JSONObject o = new JSONObject(object);
						String productId = o.getString("productId");
						int state = o.getInt("purchaseState");
						if(state==0) {
							count++;
                            Prefs.applyPurchase(this, productId);
                            // Hides the banner right away, without waiting for a restart.
                            if(productId.equals("rid_commercials")) {
                                View adview = (AdView)findViewById(R.id.ad_view_main_activity);
                                adview.setVisibility(View.GONE);
                            }
						}
					}
                    Prefs.setIntPreference(this, "shop_count", count);

					refreshFragments();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch(RemoteException e) {
			
		}
	}
	
	/**
	 * A null id opens the shop with no item preselected.
	 */
	protected void openShop(String inAppItemId) {
		Intent shopActivity = new Intent(this, ShopActivity.class);
		if(inAppItemId!=null) {
			shopActivity.putExtra("inAppItemId", inAppItemId);
		}
		// request code 2: purchases are reloaded when the shop returns
		startActivityForResult(shopActivity, 2);
	}
	
	
	
    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is handled; returning true marks it as consumed.
        switch(msg.what) {
            case 1:
                runStartupTasks();
                return true;
        }
        return false;
    }

    /**
     * Runs the rate dialog, changelog and first-run notice first, then posts startupTask so the
     * billing and ad work follows them.
     */
    protected void runStartupTasks() {
        Dialogs.showRateDialog(this);
        Notices.showChangelogIfNeeded(this);
        Notices.showOneTimeNotice(this, "app_first_run", R.layout.one_time_notice_app_first_run);
        messageHandler.post(startupTask);
    }
    
    /**
     * The explicit package is required because the platform rejects implicit service intents for
     * bindService from Android 5.0 on. This method is called from onResume, startupTask and
     * restorePurchases.
     */
    protected void bindBillingService() {
    	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	serviceIntent.setPackage("com.android.vending");
    	bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 2 comes from openShop and re-reads purchases on a later handler turn. Every
    	// other result, for example request 1 from settings, refreshes the fragments and is passed
    	// to the superclass.
    	if(requestCode==2) {
    		messageHandler.post(new Runnable() {
    			@Override
    			public void run() {
    				restorePurchases();
    			}
    		});
    	} else {
            refreshFragments();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if(Prefs.isDoubleClickClose(this)) {
            if(backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getString(R.string.close_click), Toast.LENGTH_SHORT).show();
                // A second press 1.2 s after the first closes the activity; one at 2 s only shows
                // the toast again.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 1500);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when the service has connected and not disconnected since.
        if(billingService!=null) {
        	unbindService(billingConnection);
        }
    }

    @Override
    protected void onDrawerMenuEntrySelected(View v) {
        super.onDrawerMenuEntrySelected(v);
        switch(v.getId()) {
            // Request code 1 sends the settings result to the else branch of onActivityResult,
            // which refreshes all fragments.
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.action_user_algorithms_create_shortcut:
                trackEvent("MainActivity", "Create Shortcut", "Menu");
                trackEvent("Shortcut", "Create Shortcut", "UserAlgorithm");
                ShortcutHelper.createMainShortcut(this);
                break;
            case R.id.action_impressum:
                intent = new Intent(this, AboutAppActivity.class);
                startActivity(intent);
                break;
            case R.id.action_shop:
                openDefaultShop();
                break;
            case R.id.action_rid_commercials:
                openShop("rid_commercials");
                break;
            case R.id.action_donate:
                openShop("donation_100");
                break;
            case R.id.action_changelog:
                startActivity(new Intent(this, ChangelogActivity.class));
                break;
            case R.id.action_share:
                // The text is the share prefix, a blank line, the app name and the store listing
                // address built from this package name. Any exception is logged and swallowed.
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.share_prefix_text));
                    sb.append("\n\n");
                    sb.append(getString(R.string.app_name));
                    sb.append(", https://play.google.com/store/apps/details?id=");
                    sb.append(getPackageName());
                    sb.append("\n");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.please_choose)));
                    trackEvent("MainActivity", "Share", "Menu");
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.action_rate:
                intent = new Intent(Intent.ACTION_VIEW);
                // Tries the market: scheme first. If no app handles it, startActivity throws and
                // the web address of the same listing is opened instead.
                try {
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch(Exception e) {
                    intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;
            default:
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        // Requests the billing bind each time the activity comes to the foreground; purchases are
        // restored from the connection callback once a connection is made.
        super.onResume();

        bindBillingService();
    }

    protected void openDefaultShop() {
        openShop(null);
    }

    /**
     * Calls refresh on each non-null fragment the adapter returns for positions 0 to count-1. The
     * cast assumes every page is a BaseFragment.
     */
    protected void refreshFragments() {
        int fragmentCount = this.pagerAdapter.getCount();

        for(int fragmentIndex=0; fragmentIndex<fragmentCount; fragmentIndex++) {
            BaseFragment fragment = (BaseFragment)this.pagerAdapter.getItem(fragmentIndex);
            if(fragment!=null) {
                fragment.refresh();
            }
        }
    }

    /**
     * Only sets the current headline text; tab colors and saving the position are handled in
     * onPageSelected.
     */
    protected OnIntSelected tabSelectionListener = new OnIntSelected() {
        @Override
        public void onIntSelected(int selectedIndex) {
            currentHeadline.setText(pagerAdapter.getPageTitle(selectedIndex));
        }
    };

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // position is the left page of the pair being shown. Swiping back from page 2 gives
        // position 1: at offset 0.7 the current headline has alpha 0.7 and page 1's title has
        // alpha 0.3. Swiping forward from page 2 at offset 0.25 gives alpha 0.75 for the current
        // headline and 0.25 for page 3's title. On the last page no next title exists, so the text
        // is empty and the alphas stay 1 and 0.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            String nextHeadlineText = "";
            float currentAlpha = 1f;
            float nextAlpha = 0f;

            if(position<sectionPager.getCurrentItem()) {
                nextHeadlineText = (String)pagerAdapter.getPageTitle(position);
                currentAlpha = positionOffset;
                nextAlpha = 1f-positionOffset;
            } else if(position<pagerAdapter.getCount()-1) {
                nextHeadlineText = (String)pagerAdapter.getPageTitle(position+1);
                currentAlpha = 1f-positionOffset;
                nextAlpha = positionOffset;
            }

            currentHeadline.setAlpha(currentAlpha);
            nextHeadline.setText(nextHeadlineText);
            nextHeadline.setAlpha(nextAlpha);
        }

        @Override
        public void onPageSelected(int position) {
            tabController.updateTabColors(position);
            currentHeadline.setText(pagerAdapter.getPageTitle(position));
            Prefs.setIntPreference(MainActivity.this, "custom_settings_main_page_selected", position);
        }

    };

}
