/*
 * Shows the raw "versions" resource as a list with one entry per line, then loads a banner ad.
 * onCreate reads the resource, binds the lines through ChangelogAdapter and posts message 1.
 * handleMessage turns that message into a call to loadAdView.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import org.apache.commons.io.IOUtils;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.ChangelogAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ChangelogActivity extends DrawerActivity implements Handler.Callback {
  protected ListView changelogList;
  protected ArrayList<String> changelogLines;
  protected ChangelogAdapter changelogAdapter;
  protected AdRequest bannerAdRequest;
  protected Handler messageHandler = new Handler(this);
  
  @Override
  public boolean handleMessage(Message msg) {
    boolean isHandled = true;
    
    // Message 1 is the only one handled; any other what value returns false.
    switch (msg.what) {
    case 1:
      loadAdView();
      break;
    default:
      isHandled = false;
    }
    
    return isHandled;
  }
  
  protected void loadAdView() {
    AdView adView = (AdView) ChangelogActivity.this.findViewById(R.id.adView_acitivity_changelog);
    FeatureFlags.loadAd(this, bannerAdRequest, adView);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLayout(R.layout.activity_changelog, true, null);
    
    changelogList = (ListView) findViewById(R.id.changelog_listview);    
    changelogLines = new ArrayList<String>();
    InputStream is = getResources().openRawResource(R.raw.versions);
    InputStreamReader isr = new InputStreamReader(is);
    BufferedReader br = new BufferedReader(isr);
    
    try {
      String line = null;
      // Lines are read until readLine returns null at the end of the stream, and blank lines
      // become entries too.
      while ((line = br.readLine()) != null) {
        changelogLines.add(line);
      }
    } catch (Exception e) {
    } finally {
      // The empty catch swallows read errors, so lines read before a failure are still shown.
      // closeQuietly closes the reader chain in either case.
      IOUtils.closeQuietly(br);
    }
    
    changelogAdapter = new ChangelogAdapter(this, changelogLines);
    changelogList.setAdapter(changelogAdapter);
    
    // The ad load is posted instead of called directly, so it runs after onCreate has finished.
    messageHandler.sendEmptyMessage(1);
  }
}
