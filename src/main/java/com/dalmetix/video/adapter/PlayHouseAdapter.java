/*
 * Lists series as rows with a cover, a name and a status line built from the finished flag and the
 * episode total. refreshData replaces the list, addData appends a page and reports only the
 * inserted range, and clearData empties it; each one notifies the RecyclerView. Row clicks forward
 * the bean and its bind-time position to the listener set before binding.
 */
package com.dalmetix.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.R;
import com.dalmetix.video.bean.McBean;
import com.dalmetix.video.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlayHouseAdapter extends RecyclerView.Adapter<PlayHouseAdapter.ViewHolder> {

    private FragmentActivity mActivity;
    private List<McBean> mList;
    private OnClickListener mListener;

    public PlayHouseAdapter(FragmentActivity activity) {
        mActivity = activity;
        mList = new ArrayList<>();
    }


    //添加分页
    public void addData(List<McBean> list) {
        // start is the size before appending, so with 20 rows and a page of 10 positions 20 to 29
        // are reported as inserted.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    //刷新
    public void refreshData(List<McBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Notifies the view, so a page added next is counted from an empty list.
     */
    public void clearData() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_playhouse, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        initContent(holder, position);
    }

    private void initContent(ViewHolder holder, int pos) {
        try {
            // Exceptions during the bind are printed, not thrown, so the row may be left partly
            // filled.
            McBean bean = mList.get(pos);
            //标题
            holder.tv_title.setText(bean.getMc_name());
            //连载完结
            String content = bean.isFinish() ? "已完结" : "连载中";
            //总集
            content = content + " . " + "共" + bean.getTotal_num() + "集";
            // A finished series with 12 episodes reads "已完结 . 共12集"; an unfinished one starts with
            // "连载中" instead.
            holder.tv_desc.setText(content);

            //封面
            ImageLoader.load(mActivity, bean.getMc_intro_cover(), holder.img_cover);

            //点击
            if (mListener != null) {
                // The listener gets the bean and the position from this bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(bean, pos);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Caches the three row views found at inflation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_cover;
        private TextView tv_title, tv_desc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_cover = itemView.findViewById(R.id.img_item_playhouse);
            tv_title = itemView.findViewById(R.id.tv_title_item_playhouse);
            tv_desc = itemView.findViewById(R.id.tv_content_item_playhouse);
        }
    }

    public interface OnClickListener {
        void onClick(McBean bean, int pos);
    }
}
