/*
 * Shows the episodes of one series as cells with a cover, a short text and a status overlay.
 * setData replaces the whole list and notifies the view. Each bind asks SdkManager whether the
 * episode can be played and picks one of three overlay states. Clicks go to the listener with the
 * bean and its bind-time position.
 */
package com.dalmetix.video.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmetix.video.R;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.util.ImageLoader;
import com.dalmetix.video.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class OperaDetailAdapter extends RecyclerView.Adapter<OperaDetailAdapter.ViewHolder> {

    private FragmentActivity mActivity;
    private List<OperaBean> mList;
    private OnClickListener mListener;

    public OperaDetailAdapter(FragmentActivity activity) {
        mActivity = activity;
        mList = new ArrayList<>();
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the rows; an empty list, as when no episodes were loaded, empties the grid.
     */
    public void setData(List<OperaBean> list) {
        // list.size() runs before the copy, so a null list fails here before the current rows are
        // touched.
        MyLog.info("setData===="+list.size());
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_opera_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        initContent(holder, position);
    }

    private void initContent(ViewHolder holder, int pos) {
        try {
            // Any exception while binding is printed and the cell keeps whatever was set before
            // it.
            OperaBean bean = mList.get(pos);
            //标题
            holder.tv_title.setText(bean.getDesc());

            //是否能看
            boolean canPlay = SdkManager.getInstance().canPlay(bean);
            //锁
            holder.layout_status.setVisibility(View.VISIBLE);
            // Starts from overlay shown and text hidden so a recycled cell is reset before one of
            // the branches below adjusts it.
            holder.tv_status.setVisibility(View.GONE);
            // The playing episode takes precedence over the lock check: it loads its icon through
            // Glide and shows the status text even when canPlay is false. Otherwise a non-playable
            // episode shows the lock image, and a playable one hides the whole overlay.
            if (bean.is_playing()) {
                Glide.with(mActivity)
                        .load(R.drawable.icon_lok)
                        .into(holder.img_status);
                holder.tv_status.setVisibility(View.VISIBLE);
            } else if (!canPlay) {
                holder.img_status.setImageResource(R.mipmap.lock);
            } else {
                holder.layout_status.setVisibility(View.GONE);
            }


            //封面
            ImageLoader.loadSmall(mActivity, bean.getCoverUrl(), holder.img_cover);

            // Attached only when a listener was set before this bind; the callback gets the
            // position captured here.
            if (mListener != null) {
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
     * Holds the five cell views, looked up once per inflated cell.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_cover, img_status;
        private TextView tv_title, tv_status;
        private LinearLayout layout_status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img_cover = itemView.findViewById(R.id.img_cover_item_opera_detail);
            tv_title = itemView.findViewById(R.id.tv_title_item_opera_detail);
            tv_status = itemView.findViewById(R.id.tv_statue_item_opera_detail);
            layout_status = itemView.findViewById(R.id.lay_statue_item_opera_detail);
            img_status = itemView.findViewById(R.id.img_statue_item_opera_detail);

        }
    }

    public interface OnClickListener {
        void onClick(OperaBean bean, int pos);
    }
}
