/*
 * Feeds the debug panel's ViewPager2 from a list of ready-made fragments, one page per list entry,
 * in list order.
 */
package com.norvomex.base.test.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * The debug panel's pages, one fragment each.
 */
public class TestPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public TestPagerAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the very instance the caller put in the list at that position rather than
        // building a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
