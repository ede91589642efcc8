/*
 * Drives a strip of tab views that selects pages of a ViewPager, with tabs indexed in the order
 * added. A click or selectTab recolours every tab, reports the index to the optional listener,
 * then scrolls the pager to that page. Unselected tabs fade over DURATION_LONG to the unselected
 * colour at half alpha; the selected one fades over DURATION_SHORT to the selected colour at full
 * alpha.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.listeners.OnIntSelected;

import java.util.ArrayList;

public class TabController {

    protected static final int DURATION_LONG = 500;
    protected static final int DURATION_SHORT = 250;

    protected Context context;
    protected ArrayList<View> tabViews;
    protected ViewPager pager;
    protected OnIntSelected listener;

    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Integer pos = (Integer)v.getTag(R.id.tag_main_page_tab_index);
            if(pos != null) {
                updateTabColors(pos);
                notifyPagerSelected(pos);
            }
        }
    };

    public TabController(Context context, ViewPager pager) {
        this.context = context;
        this.pager = pager;
        tabViews = new ArrayList<View>();
    }

    public void addTab(View view) {
        if(view != null) {
            // The index is the list size before adding, so null views are skipped without leaving
            // a gap: adding A, null, B tags A as 0 and B as 1.
            view.setTag(R.id.tag_main_page_tab_index, tabViews.size());
            view.setOnClickListener(tabClickListener);
            tabViews.add(view);
        }
    }

    public void setTabSelectionListener(OnIntSelected listener) {
        this.listener = listener;
    }

    public void selectTab(Integer idx) {
        updateTabColors(idx);
        notifyPagerSelected(idx);
    }

    public void updateTabColors(Integer idx) {
        Integer colorStart, colorEnd;

        for(View currentTab : tabViews) {
            // equals compares the Integer values, not the boxed references.
            if(((Integer)currentTab.getTag(R.id.tag_main_page_tab_index)).equals(idx)) {
                continue;
            }
            // Each tab's background must be a ColorDrawable or this cast throws; the animator
            // applies "backgroundColor" through the view's setBackgroundColor.
            colorStart = ((ColorDrawable)currentTab.getBackground()).getColor();
            colorEnd = context.getResources().getColor(R.color.main_page_tab_not_selected);
            ObjectAnimator colorAnimation = ObjectAnimator.ofObject(currentTab, "backgroundColor", new ArgbEvaluator(), colorStart, colorEnd);
            colorAnimation.setDuration(DURATION_LONG);
            colorAnimation.start();
            currentTab.animate().alpha(0.5f).start();
        }

        // idx must be below the number of tabs, or get throws.
        View currentTab = tabViews.get(idx);

        // The selected tab always starts from the unselected colour, so reselecting the current
        // tab replays its fade-in.
        colorStart = context.getResources().getColor(R.color.main_page_tab_not_selected);
        colorEnd = context.getResources().getColor(R.color.main_page_tab_selected);
        ObjectAnimator colorAnimation = ObjectAnimator.ofObject(currentTab, "backgroundColor", new ArgbEvaluator(), colorStart, colorEnd);
        colorAnimation.setDuration(DURATION_SHORT);
        colorAnimation.start();
        currentTab.animate().alpha(1f).start();

        // updateTabColors alone notifies the listener but does not move the pager; clicks and
        // selectTab also call notifyPagerSelected afterwards.
        if( listener != null )
            listener.onIntSelected(idx);
    }

    public void notifyPagerSelected(Integer idx) {
        pager.setCurrentItem(idx, true);
    }
}
