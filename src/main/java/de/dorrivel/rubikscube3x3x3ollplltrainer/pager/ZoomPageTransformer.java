/*
 * Animates ViewPager pages as they scroll: a page at position 1 or less shrinks toward 90%, is
 * pulled in toward the centre and turns about its vertical axis by 20 degrees per page of offset.
 * Pages past position 1 on the right are left untouched.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.pager;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        // Every call logs its position at verbose level.
        Log.v("POS", String.valueOf(position));
        if (position <= 1.0f) {
            // Example: position 0.05 gives scale 0.95; any offset of 0.1 or more is held at 0.9.
            float scaleFactor = Math.max(0.9f, 1.0f - Math.abs(position));
            float vMargin = (pageHeight * (1.0f - scaleFactor)) / 2.0f;
            float hMargin = (pageWidth * (1.0f - scaleFactor)) / 2.0f;
            // On a 1000 by 1600 page at scale 0.95, hMargin is 25 and vMargin 40, so a page to the
            // right shifts by -25 + 20 = -5.
            if (position < 0.0f) {
                view.setTranslationX(hMargin - (vMargin / 2.0f));
            } else {
                view.setTranslationX((-hMargin) + (vMargin / 2.0f));
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setRotationY(-position * 20.0f);
            view.setAlpha((((scaleFactor - 0.9f) / (1.0f - 0.9f)) * 0.0f) + 1.0f);
        }
    }
}
