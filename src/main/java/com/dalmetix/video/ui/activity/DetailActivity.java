/*
 * Shows one series, received as the parcelable "data" extra. It asks the SDK manager for the
 * episode list, folds that list into the series bean to pick the episode to play, fills in the
 * header text and starts the player. The series bean is the shared state: parserData, changeItem
 * and the favorite toggle rewrite it, and initContent and play read it back. The episode picker is
 * a popup built on first open, with one tab per 30 episodes and a three-column grid for the
 * selected tab. Player pause, resume and release follow the activity lifecycle and the popup's
 * show and dismiss.
 */
package com.dalmetix.video.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.R;
import com.dalmetix.video.adapter.OperaDetailAdapter;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.bean.EpBean;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.manager.IFavoritesCallback;
import com.dalmetix.video.manager.IPlayCallback;
import com.dalmetix.video.manager.NetWorkManager;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.base.BaseActivity;
import com.dalmetix.video.widget.GridSpacingItemDecoration;
import com.dalmetix.video.widget.YsToast;
import com.dalmetix.video.widget.component.TikTokView;
import com.dalmetix.video.widget.controller.TikTokController;
import com.dalmetix.video.widget.render.TikTokRenderViewFactory;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * @function 片花详情 界面.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Series being shown; null until initData reads the extra. After parsing it also carries the
     * chosen episode's url, index, title, id and view type.
     */
    private OperaBean operaBean = null;

    private TextView tv_title = null;
    private TextView tv_detail = null;
    private ImageView img_fav = null;
    private ImageView img_back = null;
    private LinearLayout lay_xuanji = null;
    private TextView tv_xuanji = null;
    /***弹窗相关*/
    //弹出框
    private PopupWindow mPopupWindow = null;
    //相关视图
    private TabLayout mTabLayout = null;
    /**
     * Grid in the popup listing at most 30 episodes of the selected tab.
     */
    private RecyclerView mRecyclerView = null;
    //列表适配器
    private OperaDetailAdapter mAdapter = null;
    /***播放器相关*/
    private VideoView mVideoView = null;
    /**
     * Control component attached to each new controller that play() builds.
     */
    private TikTokView mTikTokView = null;

    //是否开始播放
    private boolean is_play = false;
    //集列表数据, empty until the episode request succeeds
    private List<EpBean> mBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        initData();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title_act_detail);
        tv_detail = findViewById(R.id.tv_detail_act_detail);
        tv_xuanji = findViewById(R.id.tv_xuanji_act_detail);
        img_fav = findViewById(R.id.img_fav_act_detail);
        img_back = findViewById(R.id.img_back_act_detail);
        lay_xuanji = findViewById(R.id.lay_xuanji_act_detail);
        mVideoView = findViewById(R.id.video_view_act_detail);
        mTikTokView = findViewById(R.id.tiktok_View_act_detail);
        img_back.setOnClickListener(this);
        img_fav.setOnClickListener(this);
        lay_xuanji.setOnClickListener(this);
    }

    /**
     * Shows the loading indicator and requests episodes for the series' opera_id. The callback
     * parses them and starts playback only on success, and hides the indicator on both outcomes.
     * No request is made when the extra is absent.
     */
    private void initData() {
        showLoading();
        try {
            //获取传入的剧集数据
            operaBean = getIntent().getParcelableExtra("data");
            logInfo("operaBean====" + operaBean);
            if (operaBean != null) {
                //获取opera_id ，调用接口，请求ep数据
                String opera_id = operaBean.getOpera_id();
                SdkManager.getInstance().reqEpData(mActivity, opera_id, new NetWorkManager.NetWorkCallback() {
                    @Override
                    public void onFinish(BaseJson baseJson) {
                        logInfo("initData===" + baseJson);
                        // On failure the header stays unfilled and nothing plays.
                        if (baseJson.isSuccess()) {
                            //请求ep数据成功
                            parserData(baseJson.getDataObj());
                            initContent();
                        }
                        hideLoading();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header from operaBean, which needs parserData to have set the total and the
     * finished flag first, then calls play. changeItem runs this again after switching episodes.
     */
    private void initContent() {
        tv_title.setText(operaBean.getTitle());
        String desc = operaBean.getDesc() + " | 连载中";
        // The finished flag comes from parserData: total_num 40 with update_num 40 gives the
        // finished label, while 40 with 32 keeps the ongoing one.
        if (operaBean.isIs_finish()) {
            desc = operaBean.getDesc() + " | 已完结";
        }
        tv_detail.setText(desc);
        String xuanji = operaBean.getTitle() + " . 共" + operaBean.getTotal() + "集";
        tv_xuanji.setText(xuanji);
        changeFav(operaBean.is_fav(), img_fav);
        //调用播放器进行播放
        play();
    }

    /**
     * Writes the series-level totals into operaBean and rebuilds mBeanList from the "list" array.
     * While looping, it copies the current episode's fields into operaBean.
     */
    private void parserData(JSONObject result) {
        try {
            int total_num = result.optInt("total_num");
            int update_num = result.optInt("update_num");
            // For example, 24 episodes released out of 24 planned marks the series finished.
            boolean is_complete = total_num == update_num;
            operaBean.setTotal(total_num);
            operaBean.setIs_finish(is_complete);
            // getJSONArray throws when "list" is missing. The catch then leaves mBeanList as it
            // was, but the total and finished flag are already set.
            JSONArray jsonArray = result.getJSONArray("list");
            // A fresh list per parse, so a repeated parse replaces the entries instead of
            // appending to them.
            mBeanList = new ArrayList<>();
            //播放地址
            String videoUrl = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                int mc_id = object.optInt("mc_id");
                int ply_num = object.optInt("plbk_num");
                int like_num = object.optInt("like_num");
                int view_type = object.optInt("view_type");
                //本集标签
                int ep_index = object.optInt("ep_index");
                //本集id
                int ep_id = object.optInt("ep_id");
                //本集标题
                String ep_title = object.optString("ep_name");
                //播放地址
                videoUrl = object.optString("ep_video_url");
                EpBean bean = new EpBean(mc_id, ep_id, ep_title, videoUrl, ply_num, like_num, view_type, ep_index);
                mBeanList.add(bean);
                // A positive saved ep_id means resume: the entry with the same ep_id becomes
                // current. If none matches, operaBean keeps the url and index it already had.
                // Otherwise the first entry (i == 0) is used.
                if (operaBean.getEp_id() > 0) {
                    //上次播放的集
                    if (ep_id == operaBean.getEp_id()) {
                        logInfo("获取到ep_id信息===" + bean);
                        //播放地址
                        operaBean.setVideoUrl(videoUrl);
                        //集序号
                        operaBean.setCurrentIndex(ep_index);
                        //本集标题
                        operaBean.setDesc(ep_title);
                        operaBean.setEp_id(ep_id);
                        operaBean.setView_type(view_type);
                    }
                } else {
                    if (i == 0) {
                        //默认播放第一集
                        logInfo("默认为第一集");
                        operaBean.setVideoUrl(videoUrl);
                        //集序号
                        operaBean.setCurrentIndex(ep_index);
                        //本集标题
                        operaBean.setDesc(ep_title);
                        operaBean.setEp_id(ep_id);
                        operaBean.setView_type(view_type);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeFav(boolean is_fav, ImageView imageView) {
        //收藏
        imageView.setImageResource(is_fav ? R.mipmap.icon_fav_s : R.mipmap.icon_fav);
    }

    /**
     * Player state follows the activity: resumed here, paused in onPause, released in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }

    /**
     * Rebuilds the player for operaBean's current url. It first releases the previous playback,
     * then attaches a new controller with mTikTokView, sets the url and starts. Finally it records
     * history and reports the view for the current ep_id. changeItem clears is_play before calling
     * in, so a switch always passes the guard.
     */
    private void play() {
        //进行播放
        if (!is_play) {
            mVideoView.release();
            logInfo("start play video===" + operaBean.getVideoUrl());
            TikTokController tikTokController = new TikTokController(this);
            mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());
            tikTokController.addControlComponent(mTikTokView, true);
            mVideoView.setVideoController(tikTokController);
            mVideoView.setUrl(operaBean.getVideoUrl()); //设置视频地址
            mVideoView.start();
            //保存观看记录
            logInfo("insertHistory===" + operaBean);
            SdkManager.getInstance().insertHistory(operaBean);
            SdkManager.getInstance().repView(2, operaBean.getEp_id());
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.img_back_act_detail) {
            //返回
            finish();
        } else if (vid == R.id.img_fav_act_detail) {
            //收藏
            logInfo("img_fav_act_detail");
            clickFav();
        } else if (vid == R.id.lay_xuanji_act_detail) {
            //选集
            logInfo("lay_xuanji_act_detail");
            showPopWindow();
        }
    }

    /**
     * Flips the flag locally first, so operaBean carries the new value into updateFavorites. The
     * callback then writes the returned state back and redraws the icon, so the icon changes only
     * when the callback fires.
     */
    private void clickFav() {
        //切换收藏状态
        operaBean.setIs_fav(!operaBean.is_fav());
        SdkManager.getInstance().updateFavorites(mActivity, operaBean, new IFavoritesCallback() {
            @Override
            public void onFinish(boolean is_fav) {
                logInfo("updateFavorites======" + is_fav);
                operaBean.setIs_fav(is_fav);
                changeFav(is_fav, img_fav);
            }
        });
    }

    /**
     * Builds the picker popup once. The tab count comes from mBeanList at that moment, so episodes
     * loaded later do not add tabs.
     */
    private void initPopWindow() {
        try {
            // Built once and reused; the tabs depend on the episodes loaded at first opening.
            if (mPopupWindow == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View contentView = inflater.inflate(R.layout.layout_opera_detail, null, false);
                // Passing true makes the popup focusable, so it takes touches and the back key;
                // together with outside-touch, tapping outside dismisses it.
                mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                //设置空白区域可点击，默认为false
                mPopupWindow.setOutsideTouchable(true);
                //弹窗消失时恢复播放
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        logInfo("onDismiss");
                        mVideoView.resume();
                    }
                });
                mTabLayout = contentView.findViewById(R.id.tab_lay_opera_detail);
                int total = mBeanList.size();
                // One tab per 30 episodes. With 65 episodes, i takes 0, 30 and 60, giving "1-30",
                // "31-60" and "61-65": for i = 60, next starts at 61, and 61 + 29 = 90 exceeds 65,
                // so next becomes 90 - (90 - 65) = 65.
                for (int i = 0; i < total; i += 30) {
                    TabLayout.Tab tab = mTabLayout.newTab();
                    int next = i + 1;
                    //1-30集
                    if (next + 29 > total) {
                        next += 29;
                        next = next - (next - total);
                    } else {
                        next += 29;
                    }
                    String title = (i + 1) + "-" + next;
                    // The tag holds the tab's starting offset (0, 30, 60...); the listener below
                    // uses the tab position instead.
                    tab.setTag(i);
                    tab.setText(title);
                    mTabLayout.addTab(tab);
                }
                //动画效果
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Slide slide = new Slide();
                    slide.setDuration(300);
                    slide.setSlideEdge(Gravity.BOTTOM);
                    mPopupWindow.setEnterTransition(slide);
                    mPopupWindow.setExitTransition(slide);
                }
                //高度为屏幕的一半
                int height = getWindow().getDecorView().getHeight() / 2;
                mPopupWindow.setHeight(height);

                // Only onTabSelected reloads the grid. Selecting a tab that is already selected
                // fires onTabReselected, which does nothing, so showPopWindow loads the grid
                // itself.
                mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int selectedTabPosition = tab.getPosition();//获取选中tab的下标
                        logInfo("onTabSelected====" + selectedTabPosition);
                        //根据下标更新列表显示
                        setListData(selectedTabPosition);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                mRecyclerView = contentView.findViewById(R.id.recycler_view_lay_opera_detail);
                mAdapter = new OperaDetailAdapter(mActivity);
                //点击切换列表数据
                mAdapter.setOnClickListener(new OperaDetailAdapter.OnClickListener() {
                    @Override
                    public void onClick(OperaBean bean, int position) {
                        logInfo("onClick====" + position);
                        //切换剧集
                        changeItem(bean);
                    }
                });

                mRecyclerView.setAdapter(mAdapter);
                // Three columns, matching the three-span spacing decoration below.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
                mRecyclerView.setLayoutManager(gridLayoutManager);
                GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(3, 10, true);
                mRecyclerView.addItemDecoration(decoration);
                TextView tv_content = contentView.findViewById(R.id.tv_content_lay_opera_detail);
                tv_content.setText(operaBean.getTitle());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter is the clicked grid item and shadows the operaBean field;
     * DetailActivity.this.operaBean is the series bean. The item already marked as playing is
     * ignored. Otherwise checkPlay decides, and a refusal only shows its message.
     */
    private void changeItem(OperaBean operaBean) {
        //判定是否正在播放
        if (operaBean.is_playing()) {
            logInfo("剧集已经在播放，不做切换");
        } else {
            //校验能否播放
            SdkManager.getInstance().checkPlay(mActivity, operaBean, new IPlayCallback() {
                @Override
                public void checkResult(boolean is_ok, String msg) {
                    logInfo("checkResult====" + is_ok + "======msg=" + msg);
                    //是否可播放，直接切换
                    if (is_ok) {
                        //切换，进行播放
                        DetailActivity.this.operaBean.setCurrentIndex(operaBean.getCurrentIndex());
                        DetailActivity.this.operaBean.setVideoUrl(operaBean.getVideoUrl());
                        DetailActivity.this.operaBean.setDesc(operaBean.getDesc());
                        DetailActivity.this.operaBean.setEp_id(operaBean.getEp_id());
                        DetailActivity.this.operaBean.setView_type(operaBean.getView_type());
                        logInfo("切换剧集====" + DetailActivity.this.operaBean.getVideoUrl());
                        // Dismissing fires onDismiss, which resumes the old video briefly before
                        // play() releases it and starts the new url.
                        mPopupWindow.dismiss();
                        is_play = false;
                        initContent();
                        // For this case, the series bean, now holding the new episode, is stored
                        // through insertEp.
                        if (operaBean.isAdVideo()) {
                            //广告解锁保存
                            logInfo("insertEp====保存已观看广告解锁的视频");
                            SdkManager.getInstance().getDbHelper().insertEp(DetailActivity.this.operaBean);
                        }
                    } else {
                        YsToast.getInstance(mActivity).show(msg, true);
                    }

                }
            });
        }
    }

    /**
     * Fills the grid with one page of up to 30 episodes from mBeanList. Each item is built as an
     * OperaBean with a 1-based index, id, title, url, view type and playing flag.
     */
    private void setListData(int selectedTabPosition) {
        logInfo("setListData====" + selectedTabPosition);
        //每页30集
        int index = 30 * selectedTabPosition;
        List<OperaBean> operaBeans = new ArrayList<>();

        // Episode ids stored in the database for this series, fetched once per page load.
        List<Integer> ep_id_list = SdkManager.getInstance().getDbHelper().selectEp(operaBean.getOpera_id());
        logInfo("ep_id_list====" + ep_id_list);
        for (int i = 1; i <= 30; i++) {
            int v = index + i;
            //最后一页不足30集时结束
            if (v > mBeanList.size()) {
                break;
            }
            OperaBean bean = new OperaBean();
            EpBean ep = mBeanList.get(v - 1);
            //播放索引集，id
            bean.setCurrentIndex(v);
            bean.setCoverUrl(operaBean.getCoverUrl());
            bean.setVideoUrl(operaBean.getVideoUrl());
            int ep_id = ep.getEp_id();
            bean.setEp_id(ep_id);
            bean.setDesc(ep.getEp_name());
            //集状态
            int view_type = ep.getView_type();
            logInfo("epBean===" + ep);
            // A view type of 2 is shown as 1 when its ep_id is in the stored list; other view
            // types pass through unchanged.
            if (view_type == 2 && ep_id_list.size() > 0 && ep_id_list.contains(ep_id)) {
                //是否已解锁,从集合中筛选
                view_type = 1;
                logInfo("剧集已解锁=====" + ep);
            }
            bean.setView_type(view_type);
            bean.setVideoUrl(ep.getEp_video_url());
            //是否正在播放
            boolean is_play = false;
            // The playing flag compares the 1-based list position with the current index that
            // parserData or changeItem set.
            if (v == operaBean.getCurrentIndex()) {
                is_play = true;
            }
            bean.setIs_playing(is_play);
            operaBeans.add(bean);
        }
        mAdapter.setData(operaBeans);
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Opens the picker on the page that holds the current episode. The popup is built on first
     * use, and playback is paused while the popup is open.
     */
    private void showPopWindow() {
        logInfo("showPopWindow");
        if (mPopupWindow == null) {
            initPopWindow();
        }

        //选中当前集所在tab，集序号从1开始
        int index = operaBean.getCurrentIndex();
        // The current index is 1-based, so episode 45 gives (45 - 1) / 30 = 1, the "31-60" tab,
        // while episode 30 still gives 0.
        int itemIndex = (index - 1) / 30;
        setListData(itemIndex);

        TabLayout.Tab tab = mTabLayout.getTabAt(itemIndex);//获取选中的tab下标
        // Null when no episodes were loaded, so there are no tabs.
        if (tab != null) {
            tab.select();
        }

        // Anchored to the decor view at the bottom edge with no offset. The pause that follows is
        // undone by the dismiss listener.
        mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        mVideoView.pause();
    }


}
