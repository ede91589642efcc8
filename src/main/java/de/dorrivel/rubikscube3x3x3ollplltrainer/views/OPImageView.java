/*
 * Shows a drawable found by its resource name and applies a rotation and a tint stored in Prefs
 * under that same name; refreshImage is public, so it can be called again to reload both.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.Prefs;
import de.dorrivel.rubikscube3x3x3ollplltrainer.helpers.ViewUtils;

public class OPImageView extends ImageView {

    protected Context context;

    protected String ollPllImageId = null;

    protected int resourceId = 0;

    public OPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void refreshImage() {
        if (resourceId != 0) {
            setImageResource(resourceId);

            // The stored rotation is set even when it is 0, so an image with no stored turn is
            // shown unturned after one with a turn.
            int rotation = Prefs.getSingleLayerRotation(context, ollPllImageId);
            this.setRotation(rotation);

            // -1 is used when no tint is stored for this id.
            int colorize = Prefs.getIntPreference(context, "single_layer_colorize_" + ollPllImageId, -1);
            ViewUtils.setImageTint(this, colorize);
        }
    }

    public String getOllPllImageId() {
        return ollPllImageId;
    }

    public void setOllPllImageId(String imageId) {
        ollPllImageId = imageId;
        // getIdentifier gives 0 for an unknown name, and refreshImage then leaves the current
        // image, rotation and tint as they were.
        resourceId = context.getResources().getIdentifier(imageId, "drawable", context.getPackageName());
        refreshImage();
    }
}
