/*
 * Thin pager adapter that serves fragments from the list it was given. The list is stored as
 * passed, so later changes to it change the pages.
 */
package com.lenovo.bracelet.history;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments.
 */
public class FragmentPagesAdapter extends FragmentPagerAdapter {
    private List<Fragment> pages;

    public FragmentPagesAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws from List.get.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
