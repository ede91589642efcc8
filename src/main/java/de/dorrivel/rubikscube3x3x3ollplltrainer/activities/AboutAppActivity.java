/*
 * Builds the about screen and routes its taps. onCreate installs the drawer layout, then fills
 * each row through setupItem with a title and HTML-rendered text, and marks some rows clickable
 * with this activity as their listener. onClick dispatches on the tapped row's id. The version row
 * opens ChangelogActivity, and the other clickable rows start an ACTION_VIEW intent for an
 * external web page. onCreate ends by posting message 1 to its own Handler, so the banner ad is
 * loaded by handleMessage on a later pass of the main thread's message loop, after onCreate has
 * returned.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;

import java.util.Calendar;

public class AboutAppActivity extends DrawerActivity implements Handler.Callback, View.OnClickListener
{
	protected LinearLayout nameItem;
	protected LinearLayout versionItem;
	protected LinearLayout copyrightItem;
	protected LinearLayout developerItem;
	protected LinearLayout websiteItem;
	protected LinearLayout googlePlusItem;
	protected LinearLayout twitterItem;
	protected LinearLayout pdfWriterItem;
	protected AdRequest bannerAdRequest;

	protected String developerUrl = "https://plus.google.com/+SampleDeveloper";
	protected String sourceUrl = "https://sourceforge.net/p/apwlibrary/code/HEAD/tree/";

	protected Handler messageHandler = new Handler(this);

	/**
	 * Searches for the title view inside the given row only, not in the whole screen, so rows that
	 * share this id each get their own title.
	 */
	protected void setTitleText(View v, String titleString)
	{
		TextView textView = (TextView) v.findViewById(R.id.activity_about_app_title);
		textView.setText(titleString);
	}

	/**
	 * The row is found by id in the activity's content, so this only works after setLayout has
	 * installed the layout. A clickable row sends its taps to onClick, which recognises it by this
	 * same id.
	 */
	protected void setupItem(LinearLayout itemView, int id, String titleString, String textString, boolean clickable)
	{
		itemView = (LinearLayout) findViewById(id);
		setTitleText(itemView, titleString);
		setTextHtml(itemView, textString);
		if (clickable)
		{
			itemView.setOnClickListener(this);
		}
	}

	/**
	 * Html.fromHtml renders any markup in the text, so the strings passed in can carry simple HTML
	 * formatting.
	 */
	protected void setTextHtml(View v, String textString)
	{
		TextView textView = (TextView) v.findViewById(R.id.activity_about_app_text);
		textView.setText(Html.fromHtml(textString));
	}

	/**
	 * Only message code 1 is handled, and it returns true. Any other code returns false, which
	 * leaves the message to the Handler's own handling.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1:
			loadBannerAd();
			return true;
		}
		return false;
	}

	/**
	 * Looks up the banner view in this screen's layout and passes it, with the stored request, to
	 * FeatureFlags.loadAd, which does the loading.
	 */
	protected void loadBannerAd()
	{
		AdView adView = (AdView) findViewById(R.id.adView_acitivity_about_app);
		FeatureFlags.loadAd(this, bannerAdRequest, adView);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_about_app_item_google_plus:
		{
			// Open a google+ community
			try
			{
				// Each external page is opened inside a try block, so a failure to start the
				// intent, such as no app able to handle it, is printed instead of ending the
				// screen.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000"));
				startActivity(browserIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}

		case R.id.activity_about_app_item_google_plus_developer:
		{
			// Open a google+ profile
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(developerUrl));
				startActivity(browserIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}

		case R.id.activity_about_app_item_pdf_writer:
		{
			// Open sourceforge
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(sourceUrl));
				startActivity(browserIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}

		case R.id.activity_about_app_item_twitter:
		{
			// Open twitter
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://twitter.com/sampleapp"));
				startActivity(browserIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}

		case R.id.activity_about_app_item_version:
		{
			// The changelog is an activity inside the app, started with an explicit intent, so
			// this branch has no try block.
			startActivity(new Intent(this, ChangelogActivity.class));
			break;
		}

		case R.id.activity_about_app_item_website:
		{
			// Open the website
			try
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://www.sample-puzzle-app.example"));
				startActivity(browserIntent);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}

		default:
		{
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must come first, because every setupItem call below looks up its row in this
		// layout.
		setLayout(R.layout.activity_about_app, true, null);

		setupItem(nameItem, R.id.activity_about_app_item_name, getString(R.string.app_name),
			getString(R.string.app_slogan), false);
		setupItem(versionItem, R.id.activity_about_app_item_version, getString(R.string.aaa_title_version),
			"1.16.g" + "." + 60, true);

		// The format string gets a fixed start year and the current year from Calendar, so the end
		// of the range changes with the device clock.
		String copyrightText = String.format(getString(R.string.aaa_title_copyright_text), 2015, (Calendar
			.getInstance()).get(Calendar.YEAR));

		setupItem(copyrightItem, R.id.activity_about_app_item_copyright, getString(R.string.aaa_title_copyright),
			copyrightText, false);
		// The developer row shows the same developerUrl string that onClick opens, so the
		// displayed address and the opened address match.
		setupItem(developerItem, R.id.activity_about_app_item_google_plus_developer,
			getString(R.string.aaa_title_google_plus_developer), developerUrl, true);
		setupItem(websiteItem, R.id.activity_about_app_item_website, getString(R.string.aaa_title_website),
			"http://www.sample-puzzle-app.example", true);
		setupItem(googlePlusItem, R.id.activity_about_app_item_google_plus,
			getString(R.string.aaa_title_google_plus_community),
			"https://plus.google.com/u/0/communities/100000000000000000000", true);
		setupItem(twitterItem, R.id.activity_about_app_item_twitter, getString(R.string.aaa_title_twitter),
			"https://twitter.com/sampleapp", true);

		setupItem(pdfWriterItem, R.id.activity_about_app_item_pdf_writer,
			getString(R.string.aaa_title_library_pdf_writer), getString(R.string.aaa_title_library_pdf_writer_text),
			true);

		// Queued rather than called directly, so loadBannerAd runs only after onCreate has
		// finished and the layout is in place.
		messageHandler.sendEmptyMessage(1);
	}
}
