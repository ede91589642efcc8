/*
 * Supplies the main screen's pages from a fixed list of five fragments, indexed in order of
 * creation: 0 FavoritesFragment, 1 TrainingsFragment, 2 LayerStatsFragment, 3 SupportFragment, 4
 * TutorialsFragment. Each fragment gets its title from a string resource before it is stored, and
 * getPageTitle reads that title back from the fragment.
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.dorrivel.rubikscube3x3x3ollplltrainer.R;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.BaseFragment;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.FavoritesFragment;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.LayerStatsFragment;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.SupportFragment;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.TrainingsFragment;
import de.dorrivel.rubikscube3x3x3ollplltrainer.overview.TutorialsFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {

    protected Context context;
    protected ArrayList<Fragment> pages;

    /**
     * All fragments are created here, and getItem(position) returns the same instance every time.
     */
    public MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.context = context;
        pages = new ArrayList<>();

        BaseFragment fragment;

        // FavoritesFragment carries the search title; reordering these blocks changes the page
        // index of every later fragment.
        fragment = new FavoritesFragment();
        fragment.setTitle(context.getString(R.string.main_page_title_search));
        pages.add(fragment);

        fragment = new TrainingsFragment();
        fragment.setTitle(context.getString(R.string.main_page_title_trainings));
        pages.add(fragment);

        fragment = new LayerStatsFragment();
        fragment.setTitle(context.getString(R.string.main_page_title_algorithms));
        pages.add(fragment);

        fragment = new SupportFragment();
        fragment.setTitle(context.getString(R.string.main_page_title_support));
        pages.add(fragment);

        fragment = new TutorialsFragment();
        fragment.setTitle(context.getString(R.string.main_page_title_tutorials));
        pages.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment
        // attached for that position, so fragments restored by the manager are shown instead of
        // these instances.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The cast holds because only BaseFragment subclasses are added to pages.
        return ((BaseFragment)pages.get(position)).getTitle();
    }
}
