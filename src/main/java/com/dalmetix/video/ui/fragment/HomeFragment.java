/*
 * Plays a full-screen vertical feed. A ViewPager2 pages through items loaded page by page from the
 * home-list request, and one shared VideoView is moved into whichever page is selected and started
 * there. Selecting a page starts playback, shows the title, description and favorite icon, and
 * sends a watch report. Reaching the third page from the end asks for the next page, and
 * pull-to-refresh starts again from page 1. Scroll state pauses and resumes preloading around the
 * playing position, and the fragment lifecycle pauses, resumes and releases the player.
 */
package com.dalmetix.video.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmetix.video.R;
import com.dalmetix.video.adapter.TiktokAdapter;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.bean.McBean;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.manager.IFavoritesCallback;
import com.dalmetix.video.manager.NetWorkManager;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.activity.DetailActivity;
import com.dalmetix.video.ui.base.BaseFragment;
import com.dalmetix.video.util.JsonParser;
import com.dalmetix.video.util.Utils;
import com.dalmetix.video.util.cache.PreloadManager;
import com.dalmetix.video.widget.controller.TikTokController;
import com.dalmetix.video.widget.render.TikTokRenderViewFactory;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import xyz.doikki.videoplayer.player.VideoView;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private SmartRefreshLayout mRefreshLayout;

    /**
     * The 1-based page to request next. Refresh resets it to 1, load-more adds 1, and a failed
     * page above 1 takes it back by one.
     */
    private int mPage = 1;

    private TikTokController mController;
    private VideoView mVideoView;
    private ViewPager2 mViewPager;
    /**
     * The RecyclerView that ViewPager2 keeps as its first child; startPlay searches its attached
     * children for the page to play.
     */
    private RecyclerView mViewPagerImpl;
    private TiktokAdapter mAdapter;

    private TextView tv_title, tv_detail;
    private TextView tv_kanju;
    private ImageView img_fav;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_home;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        logInfo("initView====2222");

        tv_title = getView(R.id.tv_title_frg_home);
        tv_detail = getView(R.id.tv_detail_frg_home);
        tv_kanju = getView(R.id.tv_kanju_frg_home);
        img_fav = getView(R.id.img_fav_frg_home);

        mRefreshLayout = getView(R.id.smart_refresh_frg_home);
        tv_kanju.setOnClickListener(this);
        img_fav.setOnClickListener(this);


        // The player and the preload manager are in place before reqData, so page callbacks set
        // off by the response find them ready.
        initViewPager();
        initVideoView();

        mPreloadManager = PreloadManager.getInstance(mActivity);

        initRefreshLayout();
        showLoading();
        reqData();
    }

    private void initRefreshLayout() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                logInfo("onRefresh");
                mPage = 1;
                reqData();
            }
        });
        mRefreshLayout.setEnableLoadMore(false);
    }


    private void initViewPager() {
        mViewPager = getView(R.id.vp_frg_home);
        // Keeps neighbouring pages laid out and attached, so their holders can be found among
        // mViewPagerImpl's children.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mAdapter = new TiktokAdapter(mActivity);
        mViewPager.setAdapter(mAdapter);

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                logInfo("onPageSelected=====" + position);

                super.onPageSelected(position);
                // The first selection after a page-1 response starts playback 300 ms later instead
                // of at once. Each page-1 response sets mAutoStart back to true, so a refresh
                // autoplays its first item again.
                if (mAutoStart) {
                    mAutoStart = false;
                    mViewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPlay(position);
                        }
                    }, 300);
                } else {
                    // Selecting the position that is already playing does not restart it.
                    if (position != mCurPos) {
                        startPlay(position);
                    }
                }

                // Fires only at the exact position three from the end. For example, with 10 items,
                // selecting position 7 gives 10 == 7 + 3 and requests the next page. It is skipped
                // while a request is still open or when the user is scrolling backward.
                if (!mIsReverseScroll && !isLoading &&
                        (mAdapter.getItemCount()) == position + 3) {
                    logInfo("load more");
                    mPage += 1;
                    reqData();
                }

            }

            // mCurItem is the page when dragging began. A scroll position below it marks the
            // movement as backward.
            private int mCurItem;
            private boolean mIsReverseScroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position != mCurItem) {
                    mIsReverseScroll = position < mCurItem;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);

                // 滑动状态：SCROLL_STATE_DRAGGING、SCROLL_STATE_IDLE、SCROLL_STATE_SETTLING
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }

                // Preloading runs only while the pager is idle and is paused during dragging and
                // settling. Both calls use mCurPos, the playing position.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }

        });
        mViewPagerImpl = (RecyclerView) mViewPager.getChildAt(0);
    }

    /**
     * mCurPos is -1 until something has played. mAutoStart starts as true so the first selection
     * autoplays.
     */
    private int mCurPos = -1;
    private boolean mAutoStart = true;

    private void startPlay(int pos) {

        logInfo("startPlay: position: " + pos + "====mAutoStart=" + mAutoStart);

        // Each attached item view carries its TiktokAdapter.ViewHolder as its tag, holding its
        // adapter position, video URL and bean. If no attached child has pos, nothing plays and
        // mCurPos keeps its old value.
        int count = mViewPagerImpl.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPagerImpl.getChildAt(i);
            TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
            int position = viewHolder.mPosition;
            if (position != pos) {
                continue;
            }
            // The shared player is released and detached from its previous page first, because a
            // View can have only one parent and addView would throw otherwise.
            mVideoView.release();
            Utils.removeViewFromParent(mVideoView);
            String videoUrl = viewHolder.videoUrl;
            // The URL to play comes from the preload manager, which is given the item's own video
            // URL.
            String playUrl = mPreloadManager.getPlayUrl(videoUrl);
            logInfo("startPlay: position: " + pos + "  url: " + playUrl);

            mVideoView.setUrl(playUrl);
            mController.addControlComponent(viewHolder.mTikTokView, true);
            // Added at index 0, so it sits below the container's other children.
            viewHolder.mPlayerContainer.addView(mVideoView, 0);
            mVideoView.start();
            // Updated only after playback has started on the new page.
            mCurPos = pos;

            initDetail(viewHolder.bean);
            break;
        }
    }


    private PreloadManager mPreloadManager;

    private void initVideoView() {
        mVideoView = new VideoView(mActivity);
        mVideoView.setLooping(true);

        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());

        mController = new TikTokController(mActivity);
        mVideoView.setVideoController(mController);
    }

    private boolean isLoading = false;

    private void reqData() {
        // Blocks the load-more trigger until onFinish runs.
        isLoading = true;
        SdkManager.getInstance().reqHomeList(mActivity, mPage, new NetWorkManager.NetWorkCallback() {
            @Override
            public void onFinish(BaseJson json) {
                hideLoading();
                isLoading = false;
                // A page-1 response clears the adapter before new rows are added, so a refresh
                // replaces the list. It also re-arms the delayed autoplay.
                if (mPage == 1) {
                    mAutoStart = true;
                    mAdapter.clear();
                    mRefreshLayout.finishRefresh();
                } else {
                    mRefreshLayout.finishLoadMore();
                }
                if (json.isSuccess()) {
                    // The response's data object is parsed into McBean items and appended after
                    // the existing ones.
                    List<McBean> dataList = JsonParser.parserMcBeanList(json.getDataObj());
                    mAdapter.addData(dataList);
                } else if (mPage > 1) {
                    // A failed page is asked for again by the next load-more.
                    mPage--;
                }
            }
        });
    }

    private McBean currentBean;

    private void initDetail(McBean bean) {
        logInfo("initDetail=====" + bean);
        currentBean = bean;
        tv_title.setText(bean.getMc_name());
        tv_detail.setText(bean.getMc_intro());
        changeFav(bean.is_fav(), img_fav);

        // A watch report is sent each time a page starts playing.
        SdkManager.getInstance().repWatch(1, currentBean.getMc_id());
    }

    private void changeFav(boolean fav, ImageView img) {
        // The filled icon means the item is a favorite.
        img.setImageResource(fav ? R.mipmap.icon_fav_s : R.mipmap.icon_fav);
    }

    @Override
    public void onPause() {
        super.onPause();
        logInfo("onPause");
        // Pauses and resumes act on the single shared player, whichever page it sits in.
        mVideoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        logInfo("onResume");
        mVideoView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoView.release();
        // Cancels every preload task along with releasing the player.
        mPreloadManager.removeAllPreloadTask();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.img_fav_frg_home:
                clickFav();
                break;
            case R.id.tv_kanju_frg_home:
                logInfo("tv_kanju_frg_home");
                showDetail();
                break;
        }
    }

    private void clickFav() {
        // nothing is playing yet, so there is nothing to (un)favorite
        if (currentBean == null) return;
        // 收藏或者取消收藏
        boolean new_value = !currentBean.is_fav();
        // Builds an OperaBean from the playing item with the favorite flag flipped and the numeric
        // id turned into a string. currentBean and the icon change only in the callback, using the
        // value it reports back.
        OperaBean bean = new OperaBean();
        bean.setTitle(currentBean.getMc_name());
        bean.setDesc(currentBean.getMc_intro());
        bean.setIs_fav(new_value);
        bean.setVideoUrl(currentBean.getMc_intro_video());
        bean.setCoverUrl(currentBean.getMc_intro_cover());
        bean.setOpera_id("" + currentBean.getMc_id());
        SdkManager.getInstance().updateFavorites(mActivity, bean, new IFavoritesCallback() {
            @Override
            public void onFinish(boolean is_fav) {
                currentBean.setIs_fav(is_fav);
                changeFav(is_fav, img_fav);
            }
        });
    }

    private void showDetail() {
        if (currentBean == null) return;
        // Unlike clickFav, no video URL is copied into this bean.
        OperaBean bean = new OperaBean();
        bean.setOpera_id("" + currentBean.getMc_id());
        bean.setCoverUrl(currentBean.getMc_intro_cover());
        bean.setTitle(currentBean.getMc_name());
        bean.setIs_fav(currentBean.is_fav());
        bean.setDesc(currentBean.getMc_intro());
        Intent intent = new Intent(mActivity, DetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", bean);
        intent.putExtras(bundle);

        mActivity.startActivity(intent);
    }

}
