/*
 * Support page with a shop tile that shows how many features are owned, two community buttons that
 * open external pages in a viewer app, and three shop buttons that each open the shop at a
 * specific item key. Every click logs an analytics event before acting. onCreateView wires the
 * listeners and posts message 1, which handleMessage answers by calling refreshShopCount to fill
 * the tile's text and pie from the stored "shop_count" preference and
 * FeatureFlags.getFeatureCount().
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.overview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ShopLauncher;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.StatsPie;

public class SupportFragment extends BaseFragment {
	protected StatsPie shopPie;
	protected TextView shopCount;
	/**
	 * Plays the press animation first and only then dispatches on the view id; the view is final
	 * so the Runnable can read it.
	 */
	protected View.OnClickListener communityListener = new View.OnClickListener() {
		public void onClick(final View view) {
			ViewUtils.animatePressThen(view, new Runnable() {
				public void run() {
					switch(view.getId()) {
						case R.id.support_community_google_plus: {
							analytics.trackEvent("AppSupportFragment", "click", "Google+");
							openLink("https://community.example/app-community");
							return;
						}

						case R.id.support_community_twitter: {
							analytics.trackEvent("AppSupportFragment", "click", "Twitter");
							openLink("https://social.example/app-news");
							return;
						}

						default:
							return;
					}
				}
			});
		}
	};
	/**
	 * Unlike the community buttons, shop buttons act at once with no animation, passing an item
	 * key and 2 to ShopLauncher.
	 */
	protected View.OnClickListener shopButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.shop_button_add_algorithms: {
					analytics.trackEvent("AppSupportFragment", "click", "Button Algorithm");
					ShopLauncher.openShop(getActivity(), "unlimited_user_algorithm", 2);
					return;
				}

				case R.id.shop_button_remove_commercials: {
					analytics.trackEvent("AppSupportFragment", "click", "Button Rid Commercials");
					ShopLauncher.openShop(getActivity(), "rid_commercials", 2);
					return;
				}

				case R.id.shop_button_rotate_algorithms: {
					analytics.trackEvent("AppSupportFragment", "click", "Button Rotation");
					ShopLauncher.openShop(getActivity(), "algorithmn_rotation", 2);
					return;
				}

				default:
					return;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_list_support, container, false);
		
		shopCount = (TextView)view.findViewById(R.id.view_list_shop_count);
		shopPie = (StatsPie)view.findViewById(R.id.view_list_shop_count_pie);
		
		// The shop tile uses the base class's animated listener, so its tap is handled in
		// onViewClicked rather than in the two listeners above.
		view.findViewById(R.id.view_list_shop).setOnClickListener(buttonClickListener);
		view.findViewById(R.id.support_community_google_plus).setOnClickListener(communityListener);
		view.findViewById(R.id.support_community_twitter).setOnClickListener(communityListener);
		view.findViewById(R.id.shop_button_remove_commercials).setOnClickListener(shopButtonListener);
		view.findViewById(R.id.shop_button_rotate_algorithms).setOnClickListener(shopButtonListener);
		view.findViewById(R.id.shop_button_add_algorithms).setOnClickListener(shopButtonListener);
		handler.sendEmptyMessage(1);
		return view;
	}
	
	// Shows how many shop features are owned out of all available ones.
	protected void refreshShopCount() {
		Context context = getContext();
		// When the fragment has no context, such as when it is detached, the count falls back to
		// "0".
		String countString = "0";
		if(context != null) {
			countString = String.valueOf(Prefs.getIntPreference(context, "shop_count", Prefs.defaultInt));
		}
		shopCount.setText(countString + "/" + String.valueOf(FeatureFlags.getFeatureCount()));
		// The pie value is parsed back from the same string as the text, so the text and the pie
		// always agree; "0" gives 0.0.
		shopPie.setCurrentValue(Float.valueOf(countString));
		shopPie.setMaxValue((float) FeatureFlags.getFeatureCount());
		shopPie.refresh();
	}

	@Override
	protected void onViewClicked(View view) {
		switch(view.getId()) {
			case R.id.view_list_shop: {
				analytics.trackEvent("AppSupportFragment", "click", "Shop");
				// Passes no item key, unlike the three shop buttons, with the same trailing
				// argument 2.
				ShopLauncher.openShop(getActivity(), null, 2);
				return;
			}

			default:
				return;
		}
	}
	
	protected void openLink(String url) {
		// Any failure to start the viewer, for example ActivityNotFoundException when no app
		// handles ACTION_VIEW for the URI, is caught and reported with a short toast.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getContext(), R.string.could_not_open_support_link, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean handleMessage(Message message) {
		switch(message.what) {
			// Message 1, posted from onCreateView, refreshes the shop count; other values do
			// nothing.
			case 1: {
				refreshShopCount();
				return false;
			}

			default:
				return false;
		}
	}
}
