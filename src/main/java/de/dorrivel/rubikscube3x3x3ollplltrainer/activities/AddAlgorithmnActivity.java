/*
 * Lets the user enter a move sequence on the custom keyboard while a scrollable strip of images
 * previews each move. onCreate registers this activity as the keyboard's listener three times,
 * stores the launching intent and posts message 1. handleMessage then loads any passed-in
 * algorithm into the keyboard and the preview. Each keyboard change reaches onPairSelected, which
 * rebuilds the strip; tapping an image moves the keyboard cursor back to that move. onDone offers
 * stored cases with replace patterns for insertion, and onStringSelected and onBackPressed return
 * the text and the caller's id.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.adapters.ExtrasAdapter;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.DatabaseHelper;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Notices;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ScreenSize;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnDone;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnPairSelected;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnStringSelected;
import de.dorrivel.rubikscube3x3x3ollplltrainer.model.Case;
import de.dorrivel.rubikscube3x3x3ollplltrainer.views.AlgorithmnEntryKeyboard;

import java.util.ArrayList;

/**
 * Controller for the add algorithmn screen.
 */
public class AddAlgorithmnActivity extends DrawerActivity implements Handler.Callback,
    OnPairSelected, OnDone, OnStringSelected {
  public static int newAlgorithmnRequestCode = 1000;
  public static int editAlgorithmnRequestCode = 1100;
  
  /** Reference to the intent launched to create this controller */
  private Intent intent;
  /** Reference to the custom keyboard */
  private AlgorithmnEntryKeyboard keyboard;
  /** The container for the visual preview of the current algorithm */
  private LinearLayout visContainer;
  /** The scrollView for the algorithm visualization */
  private ScrollView scrollContainer;
  /** Access to the screen size helper */
  private ScreenSize screenSize;
  /** Determines if the device has a small screen, so the preview uses three columns */
  private boolean useThreeColumns;
  /** A handler to process messages posted from the view */
  private Handler messageHandler = new Handler(this);
  
  /**
   * An empty or blank algorithm finishes without setting a result, so the caller gets the default
   * RESULT_CANCELED with no data. A non-empty one is returned with RESULT_OK and the id from the
   * launching intent, or 0 when that intent carried none.
   */
  @Override
  public void onStringSelected(String algorithmn) {
    if (!algorithmn.trim().equals("")) {
      Intent result = new Intent();
      result.putExtra("completeAlgorithmn", algorithmn);
      result.putExtra("algorithmnId", intent.getLongExtra("algorithmnId", 0));
      
      setResult(Activity.RESULT_OK, result);
      finish();
    } else {
      finish();
    }
  }

  @Override
  public void onPairSelected(final String algorithmn, final String lastInput) {
    // Posting to messageHandler defers the rebuild to the main thread's queue, so it runs after
    // the current keyboard callback has returned.
    messageHandler.post(new Runnable() {
      @Override
      public void run() {
        // Every call redraws the preview from scratch, and an empty algorithm leaves the container
        // empty.
        visContainer.removeAllViews();
        
        if (!algorithmn.equals("")) {
          ArrayList<View> viewComponents = new ArrayList<View>();
          
          String[] patterns = algorithmn.split(" ");
          int elementCount = 0;
          for (String element : patterns) {
            // This is the 1-based index of the space-separated token. Both images of a doubled
            // move share it, so either image moves the cursor to the same keyboard element.
            final int elementPosition = ++elementCount;
            
            // A double move is drawn as two single images, for example "R2" becomes "R R" and
            // "R2'" becomes "R' R'".
            if (element.indexOf("2") >= 0) {
              element = element.replace("2", "");
              element = element + " " + element;
            }
            // A wide move is drawn as its lowercase form, for example "Rw" becomes "r" and "Rw2"
            // becomes "r r".
            if (element.indexOf("w") >= 0) {
              element = element.replace("w", "").toLowerCase();
            }
            
            for (String subelement : element.split(" ")) {
              String drawable = "notation_";
              String drawableElement = subelement.toLowerCase();
              // Resource names are lowercase, so a trailing "_" marks moves typed in lowercase and
              // keeps them apart from uppercase ones. Rotations x, y and z get no suffix, and "'"
              // becomes "i". For example "U" gives "notation_u", "R'" gives "notation_ri", "r'"
              // gives "notation_ri_" and "x'" gives "notation_xi".
              if (drawableElement.equals(subelement) && (drawableElement.indexOf("x") == -1) &&
                  (drawableElement.indexOf("y") == -1) && (drawableElement.indexOf("z") == -1)) {
                drawableElement = drawableElement.replace("'", "i") + "_";
              } else {
                drawableElement = drawableElement.replace("'", "i");
              }
              drawable += drawableElement;
              
              int drawableResId = getResources().getIdentifier(drawable,
                  "drawable", getPackageName());
              // getIdentifier returns 0 when no drawable has that name. Such a token gets no
              // image, but it still counts toward later elementPosition values.
              if (drawableResId != 0) {
                ImageView preview = (ImageView) getLayoutInflater().inflate(R.layout.addalgorithm_image_preview, null);
                preview.setImageResource(drawableResId);
                
                preview.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    ViewUtils.animatePressThen(view, new Runnable() {
                      @Override
                      public void run() {
                        keyboard.setCursorPositionToElement(elementPosition);
                      }
                    });
                  }
                });
                viewComponents.add(preview);
              }
            }
          }
          
          // On small screens the layout helper is given a limit of three; otherwise fillLayout
          // arranges the images.
          if (useThreeColumns) {
            ViewUtils.fillLayoutLimited(AddAlgorithmnActivity.this, visContainer, viewComponents, 3);
          } else {
            ViewUtils.fillLayout(AddAlgorithmnActivity.this, visContainer, viewComponents);
          }
          
          // Scrolling to the bottom keeps the most recently entered moves visible.
          scrollContainer.fullScroll(ScrollView.FOCUS_DOWN);
        }
      }
    });
  }  
  
  @Override
  public boolean handleMessage(Message msg) {
    boolean isHandled = false;
    
    switch (msg.what) {
    // Message 1 is sent once from onCreate after the intent field is set. It is handled after
    // onCreate returns, when all views exist.
    case 1:
      // Load the algorithm passed with the intent, if any
      String incomingAlgorithmn = intent.getStringExtra("algorithmnString");
      if (incomingAlgorithmn != null) {
        keyboard.setAlgorithmnString(incomingAlgorithmn);
        // An empty lastInput is passed because this is the initial preview of the loaded text, not
        // a keystroke.
        onPairSelected(incomingAlgorithmn, "");
      }
      
      isHandled = true;
      break;
    }
    
    return isHandled;
  }
  
  @Override
  public void onDone() {
    trackEvent("AddAlgorithmActivity", "Extras Button", "Button");
    
    // Get the list of case patterns for algorithms with replace pattern(s)
    DatabaseHelper database = new DatabaseHelper(this);
    // A new DatabaseHelper is created on every press. An empty list falls through to the hint
    // dialog below.
    final ArrayList<Case> replaceAlgorithmns = database.getAlgorithmsWithReplacement();
    ExtrasAdapter adapter = new ExtrasAdapter(this, replaceAlgorithmns);
    
    if (replaceAlgorithmns.size() > 0) {
      // Show a dialog with the algorithms with replace pattern(s)
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.dialog_title_algorithms_with_replace_pattern)
        .setSingleChoiceItems (adapter, -1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
              
            // Create a replace/placeholder string
            Case selectedCase = replaceAlgorithmns.get(which);
            // The spaces around the parentheses make them separate tokens when the text is split
            // on spaces, for example moves "R U R'" become "( R U R' )".
            String algorithmn = "( " + selectedCase.moves + " )";
            keyboard.insertAlgorithm(algorithmn);
          }
        });
        
      builder.create().show();
    } else {
      // Show a hint that there are no replace patterns, with a link to the user algorithm screen
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.dialog_title_algorithms_with_replace_pattern)
        .setMessage(R.string.dialog_message_no_replace_pattern)
        .setNegativeButton(R.string.add, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The user algorithm screen is started on top of this one, which stays open
            // underneath.
            Intent i = new Intent(AddAlgorithmnActivity.this, UserAlgorithmActivity.class);
            startActivity(i);
          }
        })
        .setPositiveButton(android.R.string.ok, null);
        
      builder.create().show();
    }
  }
  
  @Override
  public void onBackPressed() {
    // Unlike onStringSelected, back always returns the current text, even if it is empty, but with
    // RESULT_CANCELED. The caller tells the two cases apart by the result code.
    String currentAlgorithmn = keyboard.getAlgorithmnString();
    
    // This local intent shadows the field, which is why the id is read through this.intent below.
    Intent intent = new Intent();
    intent.putExtra("completeAlgorithmn", currentAlgorithmn);
    intent.putExtra("algorithmnId", this.intent.getLongExtra("algorithmnId", 0));
    
    setResult(Activity.RESULT_CANCELED, intent);
    finish();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_algorithmn);
    
    screenSize = new ScreenSize(this);
    // The column mode is chosen once per creation and read by every later preview rebuild.
    useThreeColumns = screenSize.isSmallScreen();
    
    keyboard = (AlgorithmnEntryKeyboard) findViewById(R.id.activity_add_algorithmn_keyboard);
    keyboard.setOnAlgorithmnKeyboardChangeListener(this);
    keyboard.setOnAlgorithmnKeyboardOkListener(this);
    keyboard.setOnAlgorithmnKeyboardExtrasListener(this);
    visContainer = (LinearLayout) findViewById(R.id.activity_add_algorithmn_vis_container);
    scrollContainer = (ScrollView) findViewById(R.id.activity_add_algorithmn_scroll_container);
    
    // Read by handleMessage, onStringSelected and onBackPressed.
    intent = getIntent();
    // This must come after intent is assigned, because handleMessage reads it.
    messageHandler.sendEmptyMessage(1);
    
    // Show a notice for the keyboard handling
    Notices.showOneTimeNotice(AddAlgorithmnActivity.this, "one_time_notice_keyboard", R.layout.one_time_notice_keyboard);
  }
}
