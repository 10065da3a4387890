/*
 * Serves a ViewPager2 from a list of fragments passed in by the caller: page i returns the list's
 * i-th entry, and the count follows the list size.
 */
package com.dalmetix.video.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * 剧场分类页的适配器，第 i 页就是列表里的第 i 个 Fragment。
 */
public class PlayhousePageAdapter extends FragmentStateAdapter {

    private List<Fragment> mFragments;

    /**
     * The adapter is tied to the activity's fragment manager and lifecycle.
     */
    public PlayhousePageAdapter(@NonNull FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }
}
