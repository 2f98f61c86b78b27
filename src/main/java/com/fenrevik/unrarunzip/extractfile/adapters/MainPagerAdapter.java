/*
 * Pager adapter for the main screen's two tabs: position 0 shows recent items and position 1 the
 * file browser. Titles come from string resources in that order and also set the tab count.
 */
package com.fenrevik.unrarunzip.extractfile.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.fenrevik.unrarunzip.extractfile.R;
import com.fenrevik.unrarunzip.extractfile.fragments.ExplorerFragment;
import com.fenrevik.unrarunzip.extractfile.fragments.RecentFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
    ArrayList<String> titles;
    public String[] tabTitles;
    private ExplorerFragment explorerFragment;
    private RecentFragment recentFragment;

    public MainPagerAdapter(FragmentManager supportFragmentManager, Context context) {
        super(supportFragmentManager);

        this.tabTitles = new String[2];
        this.titles = new ArrayList<>();
        // Both fragments are created once here, and getItem and getExplorerFragment return these
        // same instances.
        this.explorerFragment = new ExplorerFragment();
        this.recentFragment = new RecentFragment();

        this.titles.add(context.getString(R.string.recently));
        this.titles.add(context.getString(R.string.browser));
    }

    public ExplorerFragment getExplorerFragment() {
        return this.explorerFragment;
    }

    @Override
    public int getCount() {
        // The count follows titles, which always holds two entries.
        return this.titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position 1 gets the ExplorerFragment. Every other position gets the RecentFragment.
        return position == 1 ? this.explorerFragment : this.recentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d("AAA", "getPageTitle: " + titles.get(position));
        // The position indexes titles directly, so it must be 0 or 1.
        return titles.get(position);
    }
}
