/*
 * Shows the watch history as a single-column list, using the same adapter class as the favorites
 * screen but switched to history mode. initView wires the adapter, layout manager and spacing,
 * then initData reads the history from the database helper in the same call and fills the adapter.
 * Tapping a row opens DetailActivity with that row's OperaBean.
 */
package com.dalmetix.video.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.R;
import com.dalmetix.video.adapter.FavoritesAdapter;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.activity.DetailActivity;
import com.dalmetix.video.ui.base.BaseFragment;
import com.dalmetix.video.widget.GridSpacingItemDecoration;

import java.util.List;

public class HistoryFragment extends BaseFragment {

    private FavoritesAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_history;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Hidden at the end of initData, which runs before initView returns.
        showLoading();

        mRecyclerView = getView(R.id.recycler_view_act_history);

        mAdapter = new FavoritesAdapter(mActivity);
        // History mode is switched on here, before initData hands over any rows.
        mAdapter.setHistory(true);
        mAdapter.setListener(new FavoritesAdapter.OnClickListener() {
            @Override
            public void onClick(OperaBean bean, int position) {
                showDetail(bean);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        // The span count of 1 matches the one-column layout manager.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1, 20, true);
        mRecyclerView.addItemDecoration(itemDecoration);

        initData();
    }

    private void initData() {
        // The number of rows read is logged; an empty history shows an empty list.
        List<OperaBean> dataList = SdkManager.getInstance().getDbHelper().selectHistory();
        logInfo("initData===" + dataList.size());
        mAdapter.refreshData(dataList);
        hideLoading();
    }


    private void showDetail(OperaBean bean) {
        Intent intent = new Intent(mActivity, DetailActivity.class);

        Bundle bundle = new Bundle();
        // Uses the same "data" key as the other screens that open DetailActivity.
        bundle.putParcelable("data", bean);
        intent.putExtras(bundle);

        mActivity.startActivity(intent);
    }

}
