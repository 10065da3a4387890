/*
 * Shows one tab and one page per category from the server. `initData` requests the categories, and
 * `parserData` fills `mTitleMap` (`c_id` to name) and `mTitles` in JSON order. `initContent` then
 * builds a `PlayhouseDetailFragment` per map entry and links the `TabLayout` to the `ViewPager2`
 * with `TabLayoutMediator`. Page order follows map iteration while tab labels are read from
 * `mTitles` by position, so both must keep the same order.
 */
package com.dalmetix.video.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmetix.video.R;
import com.dalmetix.video.adapter.PlayhousePageAdapter;
import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.manager.NetWorkManager;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Describe:演出大厅
 */
public class PlayhouseFragment extends BaseFragment {

    private TabLayout mTabLayout;
    private ViewPager2 mViewPager;
    private List<Fragment> mFragmentList;
    private PlayhousePageAdapter mAdapter;
    /**
     * Holds a `LinkedHashMap` once parsed, so iteration follows the JSON order.
     */
    private HashMap<Integer,String> mTitleMap;
    private List<String> mTitles;

    @Override
    public void initRootViewId() {
        mRootViewId = R.layout.fragment_playhouse;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mTabLayout = getView(R.id.tab_lay_playhouse);
        mViewPager = getView(R.id.vp_frg_playhouse);
        initData();
    }

    private void initData(){
        showLoading();
        SdkManager.getInstance().reqCategoryData(mActivity, new NetWorkManager.NetWorkCallback() {
            @Override
            public void onFinish(BaseJson baseJson) {
                logInfo(baseJson.toString());
                // `parserData` catches its own exceptions, including a null data object, so
                // `hideLoading` still runs after a bad response.
                parserData(baseJson.getDataObj());
                hideLoading();
            }
        });
    }

    private void parserData(JSONObject obj){
        try{
            JSONArray list = obj.optJSONArray("list");
            // Without a "list" array, no tabs or pages are created.
            if(list != null){
                // keep the JSON order so the pages line up with mTitles
                mTitleMap = new LinkedHashMap<>();
                mTitles = new ArrayList<>();
                for(int i = 0;i < list.length();i++){
                    JSONObject item = list.getJSONObject(i);
                    String title = item.optString("c_name");
                    int cId = item.optInt("c_id");
                    // A duplicate `c_id` keeps one map entry, at its first position but with the
                    // later name, while `mTitles` still gains both names. This makes the titles
                    // list longer than the pages.
                    mTitleMap.put(cId,title);
                    // Since `i` always equals the current size here, this appends.
                    mTitles.add(i,title);
                }
                initContent();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initContent(){
        try{
            mFragmentList = new ArrayList<>();
            // Iterates in insertion order, so the fragment at index n matches `mTitles` at index n
            // when ids are unique.
            for(Integer cId:mTitleMap.keySet()){
                String title = mTitleMap.get(cId);
                TabLayout.Tab tabItem = mTabLayout.newTab();
                tabItem.setTag(cId);
                tabItem.setText(title);
                tabItem.setId(cId);
                // `attach()` below rebuilds the tabs from the adapter, so the visible labels come
                // from `onConfigureTab`.
                mTabLayout.addTab(tabItem);

                PlayhouseDetailFragment fragment = new PlayhouseDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title",title);
                bundle.putInt("c_id",cId);
                fragment.setArguments(bundle);
                mFragmentList.add(fragment);
            }

            mAdapter = new PlayhousePageAdapter(getActivity(), mFragmentList);
            mViewPager.setAdapter(mAdapter);

            // The `true` argument keeps tabs in step when the adapter's data changes.
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, mViewPager, true, new TabLayoutMediator.TabConfigurationStrategy() {

                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    logInfo("onConfigureTab======"+tab.getTag()+"======position="+position);
                    // `position` indexes `mTitles`, which lines up with `mFragmentList` because
                    // both follow the JSON order.
                    tab.setText(mTitles.get(position));
                }
            });
            tabLayoutMediator.attach();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Nothing is reloaded on resume; categories are fetched only once, from `initView`.
        super.onResume();
    }
}
