/*
 * Backs a list of video items. Each bind queues the item's intro video with PreloadManager under
 * its position, stores the URL, position and bean on the holder, and loads the cover into the
 * thumbnail. When a row leaves the window, its preload task is dropped by the stored URL. The
 * holder tags itself on its item view, so code that holds only the row view can reach the holder's
 * fields.
 */
package com.dalmetix.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.R;
import com.dalmetix.video.bean.McBean;
import com.dalmetix.video.util.ImageLoader;
import com.dalmetix.video.util.cache.PreloadManager;
import com.dalmetix.video.widget.component.TikTokView;

import java.util.ArrayList;
import java.util.List;

public class TiktokAdapter extends RecyclerView.Adapter<TiktokAdapter.ViewHolder> {

    private List<McBean> mDataList;

    /**
     * Left null by the list constructor and passed as it stands to PreloadManager and ImageLoader.
     */
    public FragmentActivity mActivity;

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
     * here.
     */
    public TiktokAdapter(List<McBean> list) {
        mDataList = list;
    }

    public TiktokAdapter(FragmentActivity activity) {
        mActivity = activity;
        mDataList = new ArrayList<>();
    }


    public void addData(List<McBean> list) {
        // With 8 items and a page of 4, positions 8 to 11 are reported as inserted.
        int start = mDataList.size();
        mDataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Notifies the view, so items added next are counted from an empty list.
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public McBean getItem(int pos) {
        return mDataList.get(pos);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tik_tok, parent, false);
        return new ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        initContent(holder, position);
    }

    private void initContent(ViewHolder holder, int position) {
        try {
            McBean bean = mDataList.get(position);
            // 获取播放的地址
            String videoUrl = bean.getMc_intro_video();
            // Queued by URL and this position before the holder fields are updated.
            PreloadManager.getInstance(mActivity).addPreloadTask(videoUrl, position);
            // Later readers of the holder, including onViewDetachedFromWindow, rely on these
            // fields, so they are refreshed on every bind.
            holder.videoUrl = videoUrl;
            holder.mPosition = position;
            holder.bean = bean;

            //封面
            String coverUrl = bean.getMc_intro_cover();
            ImageLoader.loadNormal(mActivity, coverUrl, holder.mThumb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Uses the URL stored at bind time, so a list cleared or shortened since still finds the
        // preload to drop.
        PreloadManager.getInstance(holder.itemView.getContext()).removePreloadTask(holder.videoUrl);
    }

    @Override
    public int getItemCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TikTokView mTikTokView;
        public ImageView mThumb;
        public FrameLayout mPlayerContainer;
        public String videoUrl;
        public int mPosition;
        public McBean bean;

        /**
         * The thumbnail is looked up inside TikTokView rather than the row root, and the row is
         * tagged with this holder so its URL, position and bean can be reached from the item view.
         */
        ViewHolder(View itemView) {
            super(itemView);
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb_tiktok);
            mPlayerContainer = itemView.findViewById(R.id.container);
            itemView.setTag(this);
        }
    }
}
