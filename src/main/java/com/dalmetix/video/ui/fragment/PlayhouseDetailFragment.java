/*
 * Lists one category as a paged two-column grid. The `c_id` and title come from the fragment
 * arguments. `loadData` requests page `mPage` through `SdkManager`; the callback clears the list
 * on page 1, appends parsed items, and compares `mPage` with the server's `total_page` to stop
 * further load-more. Pull-to-refresh resets to page 1 and load-more advances it, while `isLoading`
 * lets only one request run at a time. Tapping an item maps it to an `OperaBean` and opens
 * `DetailActivity`.
 */
package com.dalmetix.video.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.R;
import com.dalmetix.video.adapter.PlayHouseAdapter;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.bean.McBean;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.manager.NetWorkManager;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.activity.DetailActivity;
import com.dalmetix.video.ui.base.BaseFragment;
import com.dalmetix.video.util.JsonParser;
import com.dalmetix.video.widget.GridSpacingItemDecoration;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import org.json.JSONObject;

public class PlayhouseDetailFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private PlayHouseAdapter mAdapter;

    private String mTitle;
    /**
     * `mPage` is 1-based, and the callback treats page 1 as a fresh list.
     */
    private int mCId,mPage = 1;
    /**
     * Set before each request and cleared in the callback, so a second trigger while one is in
     * flight returns without requesting.
     */
    private boolean isLoading = false;
    private int totalPage;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_playhouse_detail;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Hidden in the first `loadData` callback, success or not.
        showLoading();
        mRecyclerView = getView(R.id.recy_view_frg_playhouse_detail);
        mRefreshLayout = getView(R.id.smart_refresh_frg_playhouse_detail);
        // The arguments must be present, because `getArguments()` is dereferenced directly;
        // `PlayhouseFragment` supplies "title" and "c_id".
        mTitle = getArguments().getString("title");
        mCId = getArguments().getInt("c_id");
        logInfo("title==="+mTitle);
        mAdapter = new PlayHouseAdapter(mActivity);
        mAdapter.setListener(new PlayHouseAdapter.OnClickListener() {
            @Override
            public void onClick(McBean bean, int position) {
                showDetail(bean);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        GridLayoutManager manager = new GridLayoutManager(mActivity,2);
        mRecyclerView.setLayoutManager(manager);
        // Uses two columns, matching the `GridLayoutManager` span count above.
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2,16,true);
        mRecyclerView.addItemDecoration(decoration);
        initRefreshLayout();
        loadData();
    }

    private void initRefreshLayout() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(mActivity));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(mActivity));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                logInfo("onRefresh");
                // Going back to page 1 makes the callback clear the adapter, so a refresh replaces
                // the list instead of appending.
                mPage = 1;
                loadData();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                logInfo("onLoadMore");
                // The page is advanced before the request; the failure branch in the callback
                // steps it back.
                mPage++;
                loadData();
            }
        });
    }

    private void loadData(){
        if(isLoading){
            return;
        }
        isLoading = true;
        SdkManager.getInstance().reqPlayhouseList(mActivity, mCId, mPage, new NetWorkManager.NetWorkCallback() {
            @Override
            public void onFinish(BaseJson baseJson) {
                logInfo("loadData=="+baseJson);
                hideLoading();
                isLoading = false;
                // Each request finishes the indicator that started it: refresh for page 1,
                // load-more for later pages.
                if(mPage == 1){
                    mAdapter.clearData();
                    mRefreshLayout.finishRefresh();
                }else{
                    mRefreshLayout.finishLoadMore();
                }
                if(baseJson.isSuccess()){
                    // Parsed items are appended, so page 2 lands after page 1's items.
                    List<McBean> list = JsonParser.parserMcBeanList(baseJson.getDataObj());
                    mAdapter.addData(list);
                    getTotalPage(baseJson.getDataObj());
                }else if(mPage > 1){
                    // A failed page is asked for again by the next load-more.
                    mPage--;
                }
            }
        });
    }

    private void getTotalPage(JSONObject obj){
        try{
            // `optInt` gives 0 when "total_page" is absent, and `mPage` is never 0, so
            // no-more-data is then never set. For example, with a total of 3, it is set right
            // after page 3 loads.
            totalPage = obj.optInt("total_page");
            if(mPage == totalPage){
                mRefreshLayout.setNoMoreData(true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * @Describe 展示详情
     */
    private void showDetail(McBean bean){
        // The numeric id is turned into a string by concatenation, so 42 becomes "42".
        OperaBean data = new OperaBean();
        data.setOpera_id(""+bean.getMc_id());
        data.setCoverUrl(bean.getMc_intro_cover());
        data.setTitle(bean.getMc_name());
        Intent intent = new Intent(mActivity, DetailActivity.class);
        Bundle bundle = new Bundle();
        // The `OperaBean` is passed as a Parcelable under the key "data".
        bundle.putParcelable("data",data);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }
}
