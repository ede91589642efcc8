/*
 * Lays out a single ad view: it centres its first child and sizes itself from that child. When
 * there is no visible child, it sizes itself from the configured AdSize, converted to pixels for
 * the current context. The listener, size and ad unit id accessors forward to the agq held in
 * field a, and setAdSize wraps its one size in a one-element array before passing it on.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.agq;
import com.google.android.gms.internal.auw;
import com.google.android.gms.internal.jv;

@auw
public final class b extends ViewGroup {
    private agq a;

    protected b() {
        super(null);
    }

    public final AdListener getAdListener() {
        return a.b();
    }

    public final AdSize getAdSize() {
        return a.c();
    }

    public final String getAdUnitId() {
        return a.e();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only child 0 is placed, relative to this view's own bounds, and an odd remainder loses
        // its extra pixel: a 300-pixel child in a 321-pixel-wide parent gets left 10. A child
        // wider than the parent gets a negative offset and overhangs both sides.
        View child = getChildAt(0);
        if (child != null && child.getVisibility() != GONE) {
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int childLeft = (right - left - width) / 2;
            int childTop = (bottom - top - height) / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        View child = getChildAt(0);
        if (child == null || child.getVisibility() == GONE) {
            AdSize adSize;
            // getAdSize can throw NullPointerException here; it is logged, adSize becomes null and
            // width and height stay 0, leaving only the suggested minimum.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jv.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }
        // resolveSize lets the parent's spec win: EXACTLY returns the spec size, AT_MOST caps at
        // it (a 320-pixel ad under AT_MOST 300 measures 300), and UNSPECIFIED keeps the computed
        // size.
        setMeasuredDimension(View.resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                View.resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public final void setAdListener(AdListener adListener) {
        a.a(adListener);
    }

    public final void setAdSize(AdSize adSize) {
        a.a(new AdSize[]{adSize});
    }

    public final void setAdUnitId(String adUnitId) {
        a.a(adUnitId);
    }
}
