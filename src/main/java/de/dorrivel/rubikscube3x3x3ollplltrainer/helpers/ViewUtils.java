/*
 * Static view helpers: a recursive tag search, drawable tinting, a line-wrapping layout filler, a
 * notation dialog and press/spin animations. The dialog converts an algorithm to the user's
 * notation and applies the pattern replacements. It turns each move token into an image view and
 * passes the list to the layout filler, capped at three per line on small screens. Its checkbox
 * uses the tag search to show or hide the move labels.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;

import java.util.ArrayList;

public class ViewUtils
{
    /**
     * Walks the tree depth-first and never tests the root itself. A matching group's descendants
     * are added before the group, because the recursion runs before the child's own tag check.
     * Tags match by equals, so only a tag equal to the given String is found.
     */
    public static ArrayList<View> findViewsByTag(ViewGroup root, String tag)
    {
        ArrayList<View> views = new ArrayList<>();
        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++)
        {
            final View child = root.getChildAt(i);

            if (child instanceof ViewGroup)
            {
                views.addAll(findViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag))
            {
                views.add(child);
            }
        }

        return views;
    }

    public static void setDrawableTint(Context context, int drawableId, int color)
    {
        // On API 21 and later it uses the two-argument overload with a null theme, because the
        // one-argument form is deprecated there.
        Drawable drawable_image = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                context.getResources().getDrawable(drawableId, null) : context.getResources().getDrawable(drawableId);
        // MULTIPLY multiplies the drawable's pixel colors by the given color. The drawable is not
        // returned, so the caller gets nothing back to place in a view.
        drawable_image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    public static void fillLayout(Context context, LinearLayout parentLayout, ArrayList<View> views)
    {
        // A null limit means lines break only on width, never on view count.
        fillLayoutLimited(context, parentLayout, views, null);
    }

    /**
     * Clears the parent, then packs views greedily into horizontal lines. A view joins the current
     * line while the running width stays under the display width minus 20 and the line holds fewer
     * views than the limit. Otherwise the line is flushed and a new one starts with that view.
     * Example: with a 1080-pixel display (max 1060) and 400-pixel views, the widths go 400 and
     * 800; the third view brings the total to 1200, so it starts line two at width 400. An empty
     * list still adds one empty line.
     */
    public static void fillLayoutLimited(Context context, LinearLayout parentLayout, ArrayList<View> views, Integer limitViewsPerInstance)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        LinearLayout.LayoutParams lp;
        parentLayout.removeAllViews();

        // Calculate available width of one line
        int maxWidth = display.getWidth() - 20;
        int lineWidth = 0;

        // Line objects
        LinearLayout lineLayout;

        // Init first line
        lineLayout = new LinearLayout(context);
        lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        lineLayout.setGravity(Gravity.LEFT);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        int viewsInLine = 0;

        // Run through each single move
        int viewsTotalCount = views.size();
        for (int i = 0; i < viewsTotalCount; i++)
        {
            // Wrap image in a layout
            LinearLayout singleLayout = new LinearLayout(context);
            singleLayout.setOrientation(LinearLayout.HORIZONTAL);
            singleLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            singleLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));

            // Add view into its own layout
            View view = views.get(i);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the view's natural
            // width, with no parent constraint.
            view.measure(0, 0);
            singleLayout.addView(view, new LinearLayout.LayoutParams(view.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT));

            singleLayout.measure(0, 0);

            // If the actual width + width of image > the width of available layout line, then add line to line layout
            lineWidth += view.getMeasuredWidth();
            // The width is added before the test, so a view that would make the total exactly
            // maxWidth goes to the next line.
            if (lineWidth < maxWidth && (limitViewsPerInstance == null || viewsInLine < limitViewsPerInstance))
            {
                lineLayout.addView(singleLayout);
                viewsInLine++;
            }
            else
            {
                // Add the line to our parent layout
                parentLayout.addView(lineLayout);

                // Init next line
                lineLayout = new LinearLayout(context);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lineLayout.setLayoutParams(lp);
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.LEFT);

                // Add current layout to next line
                lineLayout.addView(singleLayout, new LinearLayout.LayoutParams(singleLayout.getMeasuredWidth(), singleLayout.getMeasuredHeight()));

                // Reset line width for next line
                lineWidth = singleLayout.getMeasuredWidth();
                // The count is 1, not 0, because the overflowing view is already on the new line.
                viewsInLine = 1;
            }
        }

        // Add last line to parent
        parentLayout.addView(lineLayout);
    }

    /**
     * Shows the user-notation text, adds the replaced-pattern form when it differs, and builds one
     * image per move token. The move images are laid out with fillLayoutLimited or fillLayout.
     */
    public static void showAlgorithmNotationDialog(Context context, String baseAlgorithm)
    {
        ScreenSize screenSize = new ScreenSize(context);

        // Layout of the usage dialog
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        NotationConverter notationConverter = NotationConverter.getInstance();
        AlertDialog.Builder dialog = Dialogs.createDialogBuilder(context);

        // Build dialog layout
        View view = layoutInflater.inflate(R.layout.algorithmn_notation, null);

        // Parent Layout
        final LinearLayout notationLayout = view.findViewById(R.id.algorithmn_notation_view);

        // Apply current chosen notation to algorithm
        String algorithmText = notationConverter.convertForUser(baseAlgorithm, context);

        // Replace known patterns
        String algorithmReplacedText = AlgorithmFormatter.applyReplacements(context, algorithmText);

        // Add base algorithm
        TextView algorithm = view.findViewById(R.id.algorithmn_notation_algorithmn);
        TextView algorithmReplaced = view.findViewById(R.id.algorithmn_notation_algorithmn_replaced_patterns);
        CheckBox chk = view.findViewById(R.id.algorithmn_notation_algorithmn_check);
        // The checkbox starts from the saved preference, which defaults to true. Its listener
        // saves each change and toggles the tagged labels inside notationLayout. INVISIBLE rather
        // than GONE keeps each label's space, so the images do not shift.
        chk.setChecked(Prefs.getBooleanPreference(context, "custom_settings_single_layer_dialog_show_notation_parts", true));
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setBooleanPreference(context, "custom_settings_single_layer_dialog_show_notation_parts", isChecked);

                ArrayList<View> views = ViewUtils.findViewsByTag(notationLayout, "tag_showalgorithmusagedialog_notation");
                for (View view : views)
                {
                    view.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
        // When replacements changed the text, the main view shows the replaced form and the
        // secondary view shows the plain converted text. GONE hides the secondary view and removes
        // its space.
        if (!algorithmReplacedText.equals(algorithmText))
        {
            algorithm.setText(AlgorithmFormatter.colorizeParentheses(context, algorithmReplacedText));
            algorithmReplaced.setText(algorithmText);
            algorithmReplaced.setVisibility(View.VISIBLE);
        }
        else
        {
            algorithm.setText(AlgorithmFormatter.colorizeParentheses(context, algorithmText));
            algorithmReplaced.setVisibility(View.GONE);
        }

        // Fill layout with moves images
        ArrayList<View> moveViews = new ArrayList<>();
        // Tokens come from the converted text before replacements, so every image matches a
        // notation move rather than a pattern name.
        String[] aAlgorithm = algorithmText.split(" ");
        for(String move : aAlgorithm)
        {
            // Check if we have a 2 move and split into two moves
            if (move.indexOf("2") >= 0)
            {
                // A double move becomes two copies of the single move, for example "R2" gives "R
                // R" and "U2'" gives "U' U'".
                move = move.replace("2", "");
                move += " " + move;
            }

            // Check if we have a w and delete
            if (move.indexOf("w") >= 0)
            {
                // A wide move becomes its lowercase form: "Rw" gives "r", and "Rw2" (already "Rw
                // Rw") gives "r r".
                move = move.replace("w", "");
                move = move.toLowerCase();
            }

            // Check if we have a normal move or we have more than one move in single move token
            for (String singleMove : move.split(" "))
            {
                // The drawable name turns ' into i. A token that is already lowercase and has no
                // x, y or z gets a trailing underscore. So "R'" maps to notation_ri, "r'" to
                // notation_ri_ and "x" to notation_x. Tokens whose name resolves to id 0 add no
                // image.
                String singleMoveLower = singleMove.toLowerCase();

                // Generate name of corresponding drawable
                String animationResName = "notation_" + ((singleMoveLower.equals(singleMove) && singleMoveLower.indexOf("x") == -1 && singleMoveLower.indexOf("y") == -1 && singleMoveLower.indexOf("z") == -1 ? singleMoveLower.replace("'", "i") + "_" : singleMoveLower.replace("'", "i")));

                // Get image drawable id
                int iconImageId = context.getResources().getIdentifier(animationResName, "drawable", context.getPackageName());

                // Check if we find the image id
                if (iconImageId != 0)
                {
                    // Create layout to wrap the image
                    LinearLayout imageLayout = (LinearLayout)layoutInflater.inflate(R.layout.showalgorithmusagedialog_notation_image, null);

                    // Add image
                    ImageView imgVw = imageLayout.findViewById(R.id.showalgorithmusagedialog_image);
                    imgVw.setImageResource(iconImageId);

                    // Set notation
                    TextView notationView = (TextView)imageLayout.findViewById(R.id.showalgorithmusagedialog_notation);
                    notationView.setText(singleMove);
                    // New labels follow the checkbox's current state, so they match what the
                    // listener would set.
                    notationView.setVisibility(chk.isChecked() ? View.VISIBLE : View.INVISIBLE);

                    // Add to images to move layout
                    moveViews.add(imageLayout);
                }
            }
        }
        // Small screens allow at most three move images per line, on top of the width rule.
        if (screenSize.isSmallScreen())
        {
            ViewUtils.fillLayoutLimited(context, notationLayout, moveViews, 3);
        }
        else
        {
            ViewUtils.fillLayout(context, notationLayout, moveViews);
        }

        // Add al to dialog
        dialog
                .setTitle(R.string.single_layer_algorithmn_notation)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
        ;

        // Show whole dialog
        dialog.create().show();
    }

    public static void animatePress(final View v)
    {
        // Same press animation with no follow-up action.
        animatePressThen(v, null);
    }

    /**
     * Shrinks the view to 75% over 100 ms, then in the end action grows it back to 100% over 100
     * ms. The second phase reuses the same animator, so `then` runs only after both phases, about
     * 200 ms in all.
     */
    public static void animatePressThen(final View v, final Runnable then)
    {
        // Animate the return of the icon
        final ViewPropertyAnimator scaleDownAnimator = v.animate();
        scaleDownAnimator
                .scaleX(0.75f)
                .scaleY(0.75f)
                .setDuration(100)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scaleDownAnimator
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(100)
                                .withEndAction(then)
                                .start()
                        ;
                    }
                })
                .start()
        ;
    }

    public static void setImageTint(ImageView imageView, int color)
    {
        // Tints the drawable the ImageView currently holds; it throws if the view has no drawable.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Spins the view to 360 degrees while shrinking it to 75% over 300 ms, then runs `then` if it
     * is not null.
     */
    public static void spinView(View v, final Runnable then)
    {
        // Animate the return of the icon
        v.animate()
                .setDuration(300)
                .rotation(360)
                .scaleX(0.75f)
                .scaleY(0.75f)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // rotation(360) animates to an absolute angle, so resetting to 0 lets the
                        // next call spin again instead of staying at 360. The scale reset restores
                        // full size.
                        v.setRotation(0);
                        v.setScaleX(1f);
                        v.setScaleY(1f);
                        if (then != null)
                        {
                            then.run();
                        }
                    }
                })
                .start()
        ;
    }
}
