/*
 * Serves a fixed list of fragments to a ViewPager: page i is the list's i-th entry and the page
 * count is the list size. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page reaches
 * resumed, while the others stop at started.
 */
package com.dalmetix.video.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页底部三个页面的适配器；只有当前页会进入 resumed。
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public MainPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
