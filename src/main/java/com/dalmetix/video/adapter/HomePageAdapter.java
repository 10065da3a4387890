package com.dalmetix.video.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dalmetix.video.ui.fragment.VideoFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends FragmentStateAdapter {


    private FragmentActivity mActivity;
    private List<String> mList;

    /**
     * One page per video URL; each page is a VideoFragment built from that URL.
     */
    public HomePageAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        mActivity = fragmentActivity;
        mList = new ArrayList<>();
    }


    /**
     * Appends only; existing pages keep their positions, and every page is re-notified.
     */
    public void addData(List<String> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * pos must be within 0 and size minus one, or the list throws.
     */
    public String getVideoUrl(int pos) {
        return mList.get(pos);
    }


    @Override
    public Fragment createFragment(int position) {
        String videoUrl = mList.get(position);
        return new VideoFragment(videoUrl);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
