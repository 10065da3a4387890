/*
 * Covers HomeActivity from start-up to exit. The activity first opens PermissionActivity to ask
 * for READ_PHONE_STATE. After the answer it runs the SDK start-up, which hits the init and active
 * endpoints, stores a device id and loads a rewarded ad. The test then checks the three-page pager
 * and its two-way link with the bottom navigation, and the double back press needed to exit.
 */
package com.dalmetix.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.fragment.HomeFragment;
import com.dalmetix.video.ui.fragment.MineFragment;
import com.dalmetix.video.ui.fragment.PlayhouseFragment;
import com.dalmetix.video.util.AdUtil;
import com.dalmetix.video.util.SpUtil;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class HomeActivityTest extends AppTest {

    /** After the permission answer: initSdk (ads, device id, init, active), three linked pages; back twice in 2 s exits. */
    @Test
    public void permissionThenShellThenBackTwice() throws Exception {
        // Endpoint request counts before launch, so the new calls can be detected.
        int inits = SERVER.requests("api/video/index/int"), actives = SERVER.requests("api/video/log/active");
        HomeActivity home = launch(HomeActivity.class, null);
        PermissionActivity perm = launchNext(home, PermissionActivity.class);
        ShadowActivity.PermissionsRequest req = shadowOf(perm).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, req.requestedPermissions[0]);
        // Even a denied permission must let start-up continue.
        perm.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> SERVER.requests("api/video/log/active") > actives);
        assertTrue(SERVER.requests("api/video/index/int") > inits);
        assertFalse(SpUtil.getSharedPreferences(home).getString("device_id", "").isEmpty());
        // The loaded rewarded ad is held in a private field, so it is read by reflection.
        Field ad = AdUtil.class.getDeclaredField("mRewardedAd");
        ad.setAccessible(true);
        assertNotNull(ad.get(sdk().getAdUtil()));

        ViewPager pager = home.findViewById(R.id.vp_act_home);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        assertTrue(pages.getItem(0) instanceof HomeFragment && pages.getItem(1) instanceof PlayhouseFragment && pages.getItem(2) instanceof MineFragment);
        // A bottom tab moves the pager.
        home.findViewById(R.id.tab_mine).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager selects the matching bottom tab, here the recommend tab for page 1.
        pager.setCurrentItem(1);
        assertEquals(R.id.tab_recommend, ((BottomNavigationView) home.findViewById(R.id.nav_act_home)).getSelectedItemId());
        home.findViewById(R.id.tab_home).performClick();
        assertEquals(0, pager.getCurrentItem());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast telling the user to press again to exit.
        home.dispatchKeyEvent(back);
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s passes the 2 s window, so the next press counts as a first press again and
        // does not finish.
        Thread.sleep(2100);
        home.dispatchKeyEvent(back);
        assertFalse(home.isFinishing());
        // This press comes right after the previous one, inside the window, so it finishes the
        // activity.
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }
}
