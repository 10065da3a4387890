/*
 * Drives DetailActivity against the stub server: filling the screen from ep_data, playing and
 * saving episodes, the episode picker popup, rewarded-ad unlocking and the favourite heart. The
 * @Before hook records every data source the shadow player opens in mPlayed, and last() and ep()
 * turn that into checks on which episode URL is playing. open() launches the screen for a series
 * and waits until its detail text is filled. picker(), item() and mark() then read the popup grid
 * by position.
 */
package com.dalmetix.video.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.bean.OperaBean;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DetailActivityTest extends AppTest {
    private final List<DataSource> mPlayed = new ArrayList<>();

    @Before
    public void recordPlayback() {
        // MediaInfo(1000, 0) gives each video a one-second duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            mPlayed.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** ep_data fills the screen, the first episode plays and is saved, view reported, heart toggles. */
    @Test
    public void detailPlaysFirstEpisode() {
        // The request count is taken first, so the wait below can look for exactly one new view
        // report.
        int views = SERVER.requests("api/video/log/view");
        DetailActivity a = open("101", 0);
        // The first three texts of the view tree are the title, the episode line and the picker
        // label with the episode total.
        assertEquals(Arrays.asList("逆风而行", "第1集 | 已完结", "逆风而行 . 共45集"), texts(a.findViewById(R.id.tv_title_act_detail).getRootView()).subList(0, 3));
        assertEquals(ep(1), last());
        OperaBean history = sdk().getDbHelper().selectHistory().get(0);
        // The saved history row uses episode id 101*1000+1.
        assertEquals("101 101001", history.getOpera_id() + " " + history.getEp_id());
        waitFor(() -> SERVER.requests("api/video/log/view") == views + 1);
        assertHeartToggles(a.findViewById(R.id.img_fav_act_detail), "101");
    }

    /** A free episode switches; a locked one plays after the rewarded ad, stays unlocked; a failed ad toasts. */
    @Test
    public void pickerSwitchesAndUnlocks() {
        DetailActivity a = open("101", 0);
        RecyclerView grid = picker(a);
        // Position 0 is the episode playing, position 9 (episode 10) is free, and position 10
        // (episode 11) is locked.
        assertEquals("playing free locked", mark(grid, 0) + " " + mark(grid, 9) + " " + mark(grid, 10));
        item(grid, 1).performClick();
        assertEquals(ep(2), last());
        assertEquals("第2集 | 已完结", ((TextView) a.findViewById(R.id.tv_detail_act_detail)).getText().toString());
        item(picker(a), 10).performClick();
        // Tapping a locked episode opens AdActivity, and the rewarded ad completing must close it.
        assertTrue(launchNext(a, AdActivity.class).isFinishing());
        assertEquals(ep(11), last());
        // Only the episode unlocked by the ad is saved, as 101011.
        assertEquals(Collections.singletonList(101011), sdk().getDbHelper().selectEp("101"));
        item(picker(a), 11).performClick();
        // Reports a failed ad for episode 12. The failure text must be shown as a toast and
        // episode 11 must keep playing.
        sdk().onAdFinish(false, "广告加载失败");
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(ep(11), last());
        RecyclerView next = picker(open("101", 0));
        // A newly opened screen reads the saved unlock back, so episode 11 shows as free while
        // episode 12 stays locked.
        assertEquals("free locked", mark(next, 10) + " " + mark(next, 11));
    }

    /** A locked episode tapped while the start-up ad is still loading unlocks on the ad screen, which closes, not the detail. */
    @Test
    public void adAskedDuringPreloadShowsOnAdScreen() {
        DetailActivity a = open("101", 0);
        View locked = item(picker(a), 10);
        sdk().getAdUtil().initAdSdk(a);
        // Runs a single queued main-thread task, so the ad SDK has begun loading but is not done
        // when the locked item is tapped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        locked.performClick();
        assertTrue(launchNext(a, AdActivity.class).isFinishing());
        // Only the ad screen closes after the reward; the detail screen stays open.
        assertFalse(a.isFinishing());
        assertEquals(ep(11), last());
    }

    /** A saved episode past 30 plays and opens the picker on tab 31-45; an unfinished series says 连载中, tabs only its episodes; a missing one opens an empty picker. */
    @Test
    public void savedEpisodeOpensItsTab() {
        // Episode id 101035 means episode 35 of series 101.
        DetailActivity a = open("101", 101035);
        assertEquals(ep(35), last());
        RecyclerView grid = picker(a);
        TabLayout tabs = tabs();
        // Episode 35 falls after the first 30, so the second tab "31-45" is the one selected.
        assertEquals("1-30 31-45 1", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getSelectedTabPosition());
        // The selected tab holds episodes 31 to 45, which is 15 items.
        assertEquals(15, grid.getAdapter().getItemCount());
        // Episode 35 is at position 35-31=4 within the tab.
        assertEquals("第35集 playing", ((TextView) item(grid, 4).findViewById(R.id.tv_title_item_opera_detail)).getText() + " " + mark(grid, 4));
        DetailActivity b = open("102", 0);
        assertEquals("第1集 | 连载中", ((TextView) b.findViewById(R.id.tv_detail_act_detail)).getText().toString());
        picker(b);
        // For the unfinished series the last tab stops at its own episode count, "1-24", instead
        // of a full range.
        assertEquals("1-24", tabs().getTabAt(tabs().getTabCount() - 1).getText());
        // a series the server no longer has: its picker opens empty
        int eps = SERVER.requests("api/video/data/ep_data");
        OperaBean gone = new OperaBean();
        gone.setOpera_id("999");
        DetailActivity c = launch(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("data", gone));
        waitFor(() -> SERVER.requests("api/video/data/ep_data") == eps + 1);
        assertEquals(0, picker(c).getAdapter().getItemCount());
    }

    /**
     * Builds a bean with only id, title and saved episode id. The method then waits until the
     * detail text is non-empty, which is the sign that ep_data has been applied.
     */
    private DetailActivity open(String id, int epId) {
        OperaBean bean = new OperaBean();
        bean.setOpera_id(id);
        bean.setTitle(id.equals("101") ? "逆风而行" : "小城来信");
        bean.setEp_id(epId);
        DetailActivity a = launch(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("data", bean));
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_detail_act_detail)).length() > 0);
        return a;
    }

    /**
     * Tapping the picker row opens a popup. The latest popup recorded by Robolectric is checked to
     * be showing and its episode grid is returned.
     */
    private RecyclerView picker(DetailActivity a) {
        a.findViewById(R.id.lay_xuanji_act_detail).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.recycler_view_lay_opera_detail);
    }

    private static TabLayout tabs() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tab_lay_opera_detail);
    }

    /**
     * Scrolls first, because findViewHolderForAdapterPosition only finds holders that are laid
     * out.
     */
    private static View item(RecyclerView grid, int pos) {
        grid.scrollToPosition(pos);
        idle();
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * A hidden status layout means the episode is free. When the layout is visible, its status
     * text decides between the playing marker and the lock.
     */
    private static String mark(RecyclerView grid, int pos) {
        View v = item(grid, pos);
        if (v.findViewById(R.id.lay_statue_item_opera_detail).getVisibility() != View.VISIBLE) return "free";
        return v.findViewById(R.id.tv_statue_item_opera_detail).getVisibility() == View.VISIBLE ? "playing" : "locked";
    }

    private DataSource last() {
        // Fails clearly if nothing has played, rather than with an index error.
        assertFalse(mPlayed.isEmpty());
        return mPlayed.get(mPlayed.size() - 1);
    }

    /**
     * URL on the stub server of series 101's episode with this 1-based index.
     */
    private static DataSource ep(int index) {
        return DataSource.toDataSource(SERVER.baseUrl() + "uploads/video/101_" + index + ".mp4");
    }
}
