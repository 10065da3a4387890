/*
 * Shows a list of OperaBean entries as rows with a cover, title and description, and in history
 * mode a "watched up to episode N" line. Callers fill it with refreshData to replace the list or
 * addData to append a page, and both notify the RecyclerView so it rebinds. Each bind reads its
 * row from the shared list, loads the cover through ImageLoader and, when a listener was set
 * before binding, forwards clicks with the bean and its position.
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
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

    private FragmentActivity mActivity;
    private List<OperaBean> mList;
    private OnClickListener mListener;
    private boolean isHistory;

    public FavoritesAdapter(FragmentActivity activity) {
        mActivity = activity;
        mList = new ArrayList<>();
    }


    //添加分页
    public void addData(List<OperaBean> list) {
        // start is the size before appending, so with 10 rows and a page of 5 the view is told
        // that positions 10 to 14 are new.
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    //刷新
    public void refreshData(List<OperaBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only empties the list and sends no notify, so the caller must follow with a call that does,
     * such as refreshData.
     */
    public void clearData() {
        mList.clear();
    }

    public void setListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Read on each bind, so it affects only rows bound after the call.
     */
    public void setHistory(boolean flag) {
        isHistory = flag;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_favorites, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        initContent(holder, position);
    }

    private void initContent(ViewHolder holder, int pos) {
        // Any exception while binding, such as an index past the list end, is printed and the row
        // keeps whatever was set before it.
        try {
            OperaBean bean = mList.get(pos);
            //标题
            holder.tv_title.setText(bean.getTitle());
            //简介
            holder.tv_desc.setText(bean.getDesc());
            //封面
            ImageLoader.load(mActivity, bean.getCoverUrl(), holder.img_cover);

            //点击
            if (mListener != null) {
                // The listener receives the bean and the position captured at this bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(bean, pos);
                    }
                });
            }

            // Reset to empty on every bind so a recycled holder drops the episode line left from a
            // history row.
            String index = "";
            if (isHistory) {
                index = "观看到" + bean.getCurrentIndex() + "集";
            }
            holder.tv_index.setText(index);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Looks up the four row views once at inflation, so binding only sets their content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_cover;
        private TextView tv_title, tv_desc, tv_index;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_cover = itemView.findViewById(R.id.img_item_favorites);
            tv_title = itemView.findViewById(R.id.tv_title_item_favorites);
            tv_desc = itemView.findViewById(R.id.tv_content_item_favorites);
            tv_index = itemView.findViewById(R.id.tv_index_item_favorites);
        }
    }

    public interface OnClickListener {
        void onClick(OperaBean bean, int pos);
    }
}
