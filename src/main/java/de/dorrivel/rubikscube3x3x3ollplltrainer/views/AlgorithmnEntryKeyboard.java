/*
 * Builds an on-screen keyboard for entering cube algorithms into an AlgorithmEntryEditText,
 * finding its keys in the inflated layout by view tag. Key presses and insertAlgorithm calls
 * become Messages that handleMessage processes later on one Handler; it edits the text at the
 * cursor, reformats it with formatAlgorithm and reports it to the change listener. Other messages
 * toggle key labels, delete a character, check brackets before calling the ok listener, forward
 * the extras key, and load the ad once. The subline keeps the text last given to
 * setAlgorithmnString and restores it when tapped.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnDone;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnPairSelected;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnStringSelected;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.FeatureFlags;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;

import java.util.ArrayList;

public class AlgorithmnEntryKeyboard extends FrameLayout implements Handler.Callback {

    protected class SelectedArea {
        int start;
        int end;
    }

    /**
     * Tags matched by findViewsByTag and handleKeyPress; a view carrying none of these tags gets
     * no click listener.
     */
    private static String TAG_EXTRAS = "extras";
    private static String TAG_BACKSPACE = "backspace";
    private static String TAG_OK = "ok";
    private static String TAG_NOT_SWITCHABLE = "not_switchable";
    private static String TAG_SWITCH = "switch";
    private static String TAG_SWITCHABLE = "switchable";

    private static int MSG_ALGORITHM_INPUT = 1;
    private static int MSG_SWITCH = 2;
    private static int MSG_BACKSPACE = 3;
    private static int MSG_OK = 4;
    private static int MSG_INIT_ADS = 5;
    private static int MSG_EXTRAS = 6;

    private Context context;
    private AttributeSet attributes;
    private LayoutInflater inflater;
    private View keyboardView;
    private AlgorithmEntryEditText entryField;
    private TextView sublineView;
    private TextView backspaceView;
    private TextView switchView;
    private TextView okView;
    private AdRequest adRequest;

    /**
     * Each setter replaces the previous listener, and every call site checks for null.
     */
    private OnPairSelected changeListener;
    private OnStringSelected okListener;
    private OnDone extrasListener;

    /**
     * Created by a field initializer, so it exists before the constructor sends MSG_INIT_ADS; it
     * uses the looper of the constructing thread, with this view as callback.
     */
    private Handler handler = new Handler(this);


    public AlgorithmnEntryKeyboard(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.context = context;
        this.attributes = attributes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyboardView = inflater.inflate(R.layout.algorithmn_keyboard_view, null);

        String[] tags = { TAG_SWITCHABLE, TAG_NOT_SWITCHABLE, TAG_EXTRAS, TAG_BACKSPACE, TAG_SWITCH, TAG_OK };

        // Move keys and control keys get the same listener, so every press goes through
        // handleKeyPress.
        for (String tag : tags) {
            for (View button : ViewUtils.findViewsByTag((ViewGroup) keyboardView, tag)) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleKeyPress(view);
                    }
                });
            }
        }

        entryField = (AlgorithmEntryEditText) keyboardView.findViewById(R.id.algorithmn_entry);
        entryField.setText("");
        // Returning false from onCreateActionMode keeps the selection action mode from starting,
        // so no cut, copy or paste menu appears over the field.
        entryField.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
        sublineView = (TextView) keyboardView.findViewById(R.id.algorithmn_entry_subline);
        sublineView.setText("");
        sublineView.setVisibility(GONE);
        sublineView.setOnClickListener(sublineClickListener);

        backspaceView = (TextView) keyboardView.findViewById(R.id.algorithmn_entry_backspace);
        // A long press clears the field, reports an empty string and an empty key, and returns
        // true so no click follows.
        backspaceView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                entryField.setText("");
                if (changeListener != null) {
                    changeListener.onPairSelected("", "");
                }
                return true;
            }
        });

        switchView = (TextView) keyboardView.findViewById(R.id.algorithmn_entry_switch);
        okView = (TextView) keyboardView.findViewById(R.id.algorithmn_entry_ok);

        addView(keyboardView);

        // Queued instead of run here, so ad loading happens after the constructor has added the
        // inflated layout that holds the ad view.
        handler.sendEmptyMessage(MSG_INIT_ADS);
    }

    // Normalisiert Leerzeichen und fasst Züge wie "R R" zu "R2" zusammen
    protected String formatAlgorithm(String algorithm) {
        // Works on space-separated tokens: whitespace runs shrink to one space, a lone ' is
        // dropped, and a lone 2 or 2' is glued to the token before it, so " R 2 " becomes " R2 ".
        algorithm = algorithm.replaceAll("\\s+", " ");
        algorithm = algorithm.replaceAll("\\s'\\s", " ");
        algorithm = algorithm.replaceAll("\\s2\\s", "2 ");
        algorithm = algorithm.replaceAll("\\s2'\\s", "2' ");
        // A move written R'2' is rewritten as R2'.
        algorithm = algorithm.replaceAll("'2'", "2' ");
        // Two equal one-character moves merge, " R R " becoming " R2 ", and the next line merges
        // two equal primed moves, " R' R' " becoming " R2' "; multi-character tokens such as Rw
        // never match. The line after reorders R'2 to R2'.
        algorithm = algorithm.replaceAll("\\s([^2'])\\s\\1\\s", " $12 ");
        algorithm = algorithm.replaceAll("\\s([^2])'\\s\\1'\\s", " $12' ");
        algorithm = algorithm.replaceAll("\\s([^2])'2\\s", " $12' ");
        algorithm = algorithm.replaceAll("\\s+", " ");

        // A 2 that the steps above glued to a bracket, as from " ( 2 " or " ) 2 ", is dropped, and
        // an empty "( )" is removed.
        algorithm = algorithm.replaceAll("\\(2", "(");
        algorithm = algorithm.replaceAll("\\)2", ")");
        algorithm = algorithm.replaceAll("\\( \\)", "");

        // A non-empty result starts and ends with exactly one space; empty or blank input comes
        // back as two spaces.
        algorithm = " " + algorithm.trim();
        algorithm += " ";

        return algorithm;
    }

    public void handleKeyPress(View keyView) {
        // Move keys of both tags send their visible label as algKey; a tag outside the six does
        // nothing.
        String tag = (String) keyView.getTag();

        if (tag.equals(TAG_SWITCHABLE) || tag.equals(TAG_NOT_SWITCHABLE)) {
            Message msg = new Message();
            msg.what = MSG_ALGORITHM_INPUT;
            Bundle bundle = new Bundle();
            bundle.putString("algKey", ((TextView) keyView).getText().toString());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else if (tag.equals(TAG_SWITCH)) {
            handler.sendEmptyMessage(MSG_SWITCH);
        } else if (tag.equals(TAG_EXTRAS)) {
            handler.sendEmptyMessage(MSG_EXTRAS);
        } else if (tag.equals(TAG_BACKSPACE)) {
            handler.sendEmptyMessage(MSG_BACKSPACE);
        } else if (tag.equals(TAG_OK)) {
            handler.sendEmptyMessage(MSG_OK);
        }
    }

    /**
     * Clamps position into 0..length, so callers may pass positions computed from stale or
     * reformatted text.
     */
    protected void setCursorSafely(EditText editText, int position) {
        if (position < 0) {
            editText.setSelection(0);
        } else if (position >= editText.length()) {
            editText.setSelection(editText.length());
        } else {
            editText.setSelection(position);
        }
    }

    /**
     * Uses the same queued message as a key press, so the text is reformatted and the listener
     * called only once the handler runs it, not within this call.
     */
    public void insertAlgorithm(String turns) {
        Message msg = new Message();
        msg.what = MSG_ALGORITHM_INPUT;
        Bundle bundle = new Bundle();
        bundle.putString("algKey", turns);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Returns the field text as stored: key input carries the outer spaces from formatAlgorithm,
     * while text from setAlgorithmnString is kept as given.
     */
    public String getAlgorithmnString() {
        return entryField.getText().toString();
    }

    protected SelectedArea getSelectedArea() {
        SelectedArea selectedArea = new SelectedArea();
        selectedArea.start = entryField.getSelectionStart();
        selectedArea.end = entryField.getSelectionEnd();

        return selectedArea;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == MSG_ALGORITHM_INPUT) {
            SelectedArea selectedArea = getSelectedArea();
            String oldString = entryField.getText().toString();
            String newKey = message.getData().getString("algKey");
            String newString = oldString;

            // Insertion happens only at a collapsed cursor; a selected range leaves the text
            // unchanged. The new token is wrapped in spaces, and formatAlgorithm collapses the
            // extra ones.
            if (selectedArea.start == selectedArea.end) {
                newString = oldString.substring(0, selectedArea.start) + " " + newKey + " " + oldString.substring(selectedArea.end);
            }

            newString = formatAlgorithm(newString);

            // A cursor at the end of the old text, which includes an empty field, goes to the end
            // of the new text. Otherwise the first space at or after the old cursor offset, plus
            // the key length, lands after the key: " R U " with cursor 2 and key F gives " R F U
            // ", a space at 2 and cursor 3. setCursorSafely keeps the result within the text.
            int cursorPosition;
            if ((selectedArea.start == 0 && selectedArea.end == 0 && oldString.equals(""))
                    || (selectedArea.start == oldString.length() && selectedArea.end == oldString.length())) {
                cursorPosition = newString.length();
            } else {
                cursorPosition = newString.indexOf(" ", selectedArea.end) + newKey.length();
            }

            entryField.setText(newString);
            setCursorSafely(entryField, cursorPosition);

            if (changeListener != null) {
                changeListener.onPairSelected(newString, newKey);
            }

            return true;
        } else if (message.what == MSG_SWITCH) {
            // Only switchable keys change; the common_regulary_algorithms preference, read on each
            // press, picks which toggle applies.
            ArrayList<View> views = ViewUtils.findViewsByTag((ViewGroup) keyboardView, TAG_SWITCHABLE);
            SharedPreferences sharedPreferences = Prefs.getPreferences(context);
            boolean shouldShowRegulary = sharedPreferences.getBoolean("common_regulary_algorithms", false);

            for (View view : views) {
                TextView keyView = (TextView) view;
                String label = keyView.getText().toString();
                String newLabel;

                // With the preference on, a w is added after the first character or removed, so R
                // becomes Rw and R' becomes Rw'. Otherwise an all-lowercase label turns upper case
                // and any other label lower case. The arrow is set for each key in turn, so the
                // last key decides it.
                if (shouldShowRegulary) {
                    if (label.indexOf("w") >= 0) {
                        newLabel = label.replace("w", "");
                        switchView.setText(context.getString(R.string.down_arrow));
                    } else {
                        newLabel = label.substring(0, 1) + "w" + label.substring(1);
                        switchView.setText(context.getString(R.string.up_arrow));
                    }
                } else {
                    if (label.equals(label.toLowerCase())) {
                        newLabel = label.toUpperCase();
                        switchView.setText(context.getString(R.string.down_arrow));
                    } else {
                        newLabel = label.toLowerCase();
                        switchView.setText(context.getString(R.string.up_arrow));
                    }
                }

                keyView.setText(newLabel);
            }

            return true;
        } else if (message.what == MSG_BACKSPACE) {
            // Only the selection start is used, so a selected range is not removed; at position 0
            // there is nothing to delete.
            SelectedArea selectedArea = getSelectedArea();

            if (selectedArea.start == 0) {
                return true;
            }

            String oldString = entryField.getText().toString();

            // A space before the cursor is a separator: the cursor steps over it, and the text and
            // listener are left untouched.
            if (oldString.substring(selectedArea.start - 1, selectedArea.start).equals(" ")) {
                setCursorSafely(entryField, selectedArea.start - 1);
                return true;
            } else {
                // Otherwise the character is deleted and the text reformatted, so its neighbours
                // may merge: deleting U at cursor 4 in " R U R " leaves " R  R ", then " R2 ",
                // with the cursor at 3.
                String newString = oldString.substring(0, selectedArea.start - 1) + oldString.substring(selectedArea.start);
                newString = formatAlgorithm(newString);

                entryField.setText(newString);
                setCursorSafely(entryField, selectedArea.start - 1);

                if (changeListener != null) {
                    changeListener.onPairSelected(newString, "");
                }

                return true;
            }
        } else if (message.what == MSG_OK) {
            String newString = entryField.getText().toString();

            // Überprüfe ob Klammerpaar stimmt
            if (org.apache.commons.lang3.StringUtils.countMatches(newString, "(") != org.apache.commons.lang3.StringUtils.countMatches(newString, ")")) {
                Toast.makeText(context, context.getResources().getString(R.string.algorithm_keyboard_brackets_doesnt_match), Toast.LENGTH_SHORT).show();
                return true;
            }

            if (okListener != null) {
                okListener.onStringSelected(newString);
            }

            return true;
        } else if (message.what == MSG_EXTRAS) {
            if (extrasListener != null) {
                extrasListener.onDone();
            }

            return true;
        } else if (message.what == MSG_INIT_ADS) {
            // Found in this view's own tree, which holds the ad view once the constructor has
            // added the inflated layout.
            AdView adView = (AdView) findViewById(R.id.ad_view_keyboard);
            FeatureFlags.loadAd(context, this.adRequest, adView);

            return true;
        }

        // Returning false for any other code lets the Handler fall back to its own handleMessage.
        return false;
    }

    /**
     * Sets the text as given, without formatAlgorithm or the change listener. Non-empty text is
     * also copied to the subline, whose tap restores it, while empty text hides the subline.
     */
    public void setAlgorithmnString(String newString) {
        entryField.setText(newString);
        setCursorSafely(entryField, newString.length());

        // Aktualisiere Subline, wenn leer, dann ausblenden, sonst Anzeigen

        if (newString.equals("")) {
            sublineView.setVisibility(GONE);
        } else {
            sublineView.setText(newString);
            sublineView.setVisibility(VISIBLE);
        }
    }

    /**
     * Puts the cursor on the element-th space. In " R U F ", element 2 passes the spaces at 0 and
     * 2, leaving the cursor at 2 after R, and element 1 puts it before the first move. Element 0,
     * or text without spaces, sends it to the end; a count past the last space stops at that last
     * space.
     */
    public void setCursorPositionToElement(int element) {
        String algorithmn = entryField.getText().toString();

        int position = -1;
        int pointer = 0;

        while (pointer < element) {
            int nextPosition = algorithmn.indexOf(" ", position + 1);

            if (nextPosition == -1) {
                break;
            }

            position = nextPosition;

            pointer++;
        }

        if (position == -1) {
            position = algorithmn.length();
        }

        setCursorSafely(entryField, position);
    }

    public void setOnAlgorithmnKeyboardChangeListener(OnPairSelected listener) {
        changeListener = listener;
    }

    public void setOnAlgorithmnKeyboardExtrasListener(OnDone listener) {
        extrasListener = listener;
    }

    public void setOnAlgorithmnKeyboardOkListener(OnStringSelected listener) {
        okListener = listener;
    }

    /**
     * Set by a field initializer, so it already exists when the constructor attaches it. The
     * restore runs as a Runnable given to ViewUtils.animatePressThen and, unlike
     * setAlgorithmnString, notifies the change listener with an empty key.
     */
    protected OnClickListener sublineClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            ViewUtils.animatePressThen(view, new Runnable() {
                @Override
                public void run() {
                    String newString = sublineView.getText().toString();
                    entryField.setText(newString);
                    setCursorSafely(entryField, newString.length());

                    if (changeListener != null) {
                        changeListener.onPairSelected(newString, "");
                    }
                }
            });
        }
    };

}
