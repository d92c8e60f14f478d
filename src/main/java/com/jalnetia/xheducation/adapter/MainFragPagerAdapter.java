/*
 * Feeds the main screen's pager a fixed list of fragments, one per page. FragmentPagerAdapter
 * keeps created fragments in the manager, so getItem is called for a position only when its
 * fragment is not there yet.
 */
package com.jalnetia.xheducation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main screen: one fragment per tab.
 */
public class MainFragPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MainFragPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
