/*
 * Asks for phone-state permission first, and only in its callback initializes the SDK and builds
 * the three-page pager. The pager and the bottom navigation drive each other: a tap switches the
 * page, and a swipe selects the matching menu item. The back key exits only when it is pressed
 * twice within two seconds.
 */
package com.dalmetix.video.ui.activity;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalmetix.video.R;
import com.dalmetix.video.adapter.MainPagerAdapter;
import com.dalmetix.video.manager.SdkManager;
import com.dalmetix.video.ui.base.BaseActivity;
import com.dalmetix.video.ui.fragment.HomeFragment;
import com.dalmetix.video.ui.fragment.MineFragment;
import com.dalmetix.video.ui.fragment.PlayhouseFragment;
import com.dalmetix.video.util.PermissionUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Assigned only inside the permission callback, so it is null until that callback runs.
     */
    private ViewPager mViewPager = null;
    private MainPagerAdapter mPagerAdapter = null;
    /**
     * Maps bottom-navigation ids to pager positions; SparseIntArray.get returns 0 for an unmapped
     * id, which selects the first page.
     */
    private SparseIntArray tabItems = null;

    private BottomNavigationView mBottomNavigationView = null;
    /**
     * Starts at -1, so the first navigation selection always moves the pager.
     */
    private int previousPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        //权限处理
        PermissionUtils.getInstance().reqPhoneState(mActivity, new PermissionUtils.Callback() {
            @Override
            public void onReqFinish(boolean has_phone_permission) {
                //初始化sdk
                SdkManager.getInstance().initSdk(mActivity);
                initData();
                initView();
            }
        });
    }

    private void initData() {
        tabItems = new SparseIntArray();
        tabItems.put(R.id.nav_act_home, 0);
        tabItems.put(R.id.tab_recommend, 1);
        tabItems.put(R.id.tab_mine, 2);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new PlayhouseFragment());
        fragments.add(new MineFragment());
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
    }

    private void initView() {
        mViewPager = findViewById(R.id.vp_act_home);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 3 is enough to keep all three fragments alive while switching between them.
        mViewPager.setOffscreenPageLimit(3);

        mBottomNavigationView = findViewById(R.id.nav_act_home);
        //底部导航菜单联动ViewPager状态变化
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                //点击底部导航切换界面
                int position = tabItems.get(item.getItemId());
                logInfo("position===" + position);
                // Moves the pager only when the target differs from the last tapped position. A
                // swipe does not update previousPosition.
                if (previousPosition != position) {
                    previousPosition = position;
                    mViewPager.setCurrentItem(position);
                }
                return true;
            }
        });

        //ViewPager值状态变为导航联动
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                logInfo("-----ViewPager-------- previous item:" + mBottomNavigationView.getSelectedItemId()
                        + " current item:" + position + " ------------------");
                //滑动切换
                int itemId = mBottomNavigationView.getMenu().getItem(position).getItemId();
                logInfo("onPageSelected===id=" + itemId);
                // This triggers the navigation listener, whose setCurrentItem then targets the
                // page already shown, so the pager does not fire onPageSelected again.
                mBottomNavigationView.setSelectedItemId(itemId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Time of the last unanswered back press, in milliseconds; 0 means there is no pending press.
     */
    private long lastClickTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t = 0 shows the hint and stores the time. A press at t = 1500
            // finishes. A press at t = 2500 instead stores 2500 as a new start, without the hint.
            if (lastClickTime == 0L) {
                Toast.makeText(HomeActivity.this, "再点击一次退出", Toast.LENGTH_SHORT).show();
                lastClickTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                long interval = now - lastClickTime;
                if (interval < 2000) {
                    finish();
                    lastClickTime = 0L;
                } else {
                    lastClickTime = now;
                }
            }
            // Every back press is consumed here, so the default back handling never runs.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
