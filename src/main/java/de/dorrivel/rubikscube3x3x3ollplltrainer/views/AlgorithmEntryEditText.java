/*
 * An EditText that always reports text suggestions as disabled; its three constructors only pass
 * their arguments on to EditText.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AlgorithmEntryEditText extends EditText {

    public AlgorithmEntryEditText(Context context) {
        super(context);
    }

    public AlgorithmEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlgorithmEntryEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning false keeps the framework from offering suggestion popups for the typed algorithm
     * text.
     */
    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

}
