/*
 * Walks the rows of the Mine tab, page 2 of HomeActivity's vp_act_home, and checks where each
 * leads: the account line to login, the favourites and history rows to their lists, the agreement
 * and privacy rows to the web page with those URLs, and the update row to a dialog. It then logs
 * in through sdk().loginFinish and checks the account and ID lines. open taps a row and returns
 * the MyActivity it started, while tap sends a real down/up touch pair instead of calling
 * performClick.
 */
package com.dalmetix.video.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.activity.HomeActivity;
import com.dalmetix.video.ui.activity.MyActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MineFragmentTest extends AppTest {

    /** Mine opens login, favourites, history, agreement, privacy and the update dialog; shows the logged-in user. */
    @Test
    public void minePageOpensItsRowsAndShowsUser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity home = launch(HomeActivity.class, null);
        ViewPager pager = home.findViewById(R.id.vp_act_home);
        pager.setCurrentItem(2);
        idle();
        TextView account = home.findViewById(R.id.tv_account_frg_mine);
        TextView id = home.findViewById(R.id.tv_id_frg_mine);
        // With nobody logged in, the ID line is hidden.
        assertEquals(View.GONE, id.getVisibility());

        assertTrue(texts(open(home, account).getWindow().getDecorView()).contains("账号登录"));
        assertNotNull(open(home, home.findViewById(R.id.ly_favorites_frg_mine)).findViewById(R.id.recycler_view_act_favorites));
        assertNotNull(open(home, home.findViewById(R.id.ly_history_frg_mine)).findViewById(R.id.recycler_view_act_history));
        assertEquals(sdk().getAgreementUrl(), webUrl(open(home, home.findViewById(R.id.ly_user_agreement_frg_mine))));
        assertEquals(sdk().getPrivacyUrl(), webUrl(open(home, home.findViewById(R.id.ly_privacy_frg_mine))));

        tap(home.findViewById(R.id.ly_update_frg_mine));
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // The dialog's texts are passed as the assertion message, so a failure shows what the
        // dialog actually contained.
        assertTrue(dialog, dialog.contains("1.0.5") && dialog.contains("2023-06-07"));
        ShadowDialog.getLatestDialog().dismiss();

        // loginFinish receives a login JSON object; its user_id and account feed the two lines
        // checked below.
        sdk().loginFinish(new JSONObject("{\"user_id\":10077,\"account\":\"mine_user\",\"session_id\":\"s1\"}"));
        // Leaving Mine and coming back makes it show the user stored by loginFinish.
        pager.setCurrentItem(1);
        idle();
        pager.setCurrentItem(2);
        idle();
        assertEquals("mine_user", account.getText().toString());
        // The ID line is 用户ID: followed by user_id, and it becomes visible once a user is logged
        // in.
        assertEquals("用户ID:10077", id.getText().toString());
        assertEquals(View.VISIBLE, id.getVisibility());
        tap(account);
        // Once logged in, tapping the account line starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private MyActivity open(HomeActivity home, View row) {
        tap(row);
        return launchNext(home, MyActivity.class);
    }

    private static String webUrl(MyActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_frg_web)).getLastLoadedUrl();
    }

    /**
     * Sends ACTION_DOWN and then ACTION_UP 50 ms later at (1,1) inside the view, so the view's
     * touch handling runs as it would for a finger tap instead of only its click listener; idle is
     * called afterwards.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }
}
