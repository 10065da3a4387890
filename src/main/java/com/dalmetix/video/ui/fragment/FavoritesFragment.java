/*
 * Shows the locally stored favorites as a single-column list. initView wires the adapter, layout
 * manager and spacing, then initData reads every favorite from the database helper in the same
 * call and hands the list to the adapter. Tapping a row opens DetailActivity with that row's
 * OperaBean.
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

public class FavoritesFragment extends BaseFragment {

    private FavoritesAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_favorites;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // initData hides this dialog again, and it runs before initView returns.
        showLoading();

        mRecyclerView = getView(R.id.recycler_view_act_favorites);

        mAdapter = new FavoritesAdapter(mActivity);
        mAdapter.setListener(new FavoritesAdapter.OnClickListener() {
            @Override
            public void onClick(OperaBean bean, int position) {
                showDetail(bean);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // With a span count of 1 the grid lays rows out like a vertical list; the decoration is
        // given the same span count.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(1, 20, true);
        mRecyclerView.addItemDecoration(itemDecoration);

        initData();
    }

    private void initData() {
        // The read happens only when the view is created, so the list is not refreshed while this
        // view stays alive.
        List<OperaBean> dataList = SdkManager.getInstance().getDbHelper().selectFavorites();
        logInfo("initData===" + dataList.size());
        mAdapter.refreshData(dataList);
        hideLoading();
    }


    private void showDetail(OperaBean bean) {
        Intent intent = new Intent(mActivity, DetailActivity.class);

        Bundle bundle = new Bundle();
        // The bean travels as a Parcelable under the key "data", the same key HomeFragment and
        // HistoryFragment use.
        bundle.putParcelable("data", bean);
        intent.putExtras(bundle);

        mActivity.startActivity(intent);
    }

}
