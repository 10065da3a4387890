/*
 * Drives HomeFragment inside HomeActivity against the stub server. Its vertical ViewPager2 feed
 * loads pages of 10 from video_stream and plays the current video from the local cache when a
 * cached file exists. It reports playback to plbk and preloads the next video. Swiping near the
 * end loads the next page, pull-to-refresh reloads page 1, and a failed refresh empties the feed.
 * The heart and 看剧 buttons act on the series currently playing.
 */
package com.dalmetix.video.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.activity.DetailActivity;
import com.dalmetix.video.ui.activity.HomeActivity;
import com.dalmetix.video.util.Md5Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HomeFragmentTest extends AppTest {
    /**
     * Endpoint paths whose request counts the stub server reports.
     */
    private static final String STREAM = "api/video/data/video_stream", PLBK = "api/video/log/plbk";

    /** Page 1 plays through the preload cache with its texts, reports plbk, pages on near the end, refreshes page 1. */
    @Test
    public void feedPlaysPagesAndRefreshes() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        File cached = cache(101);
        // A one-byte file at video 101's cache path makes a cache hit the expected source for the
        // first item.
        Files.write(cached.toPath(), new byte[]{0});
        int pages = SERVER.requests(STREAM), plbk = SERVER.requests(PLBK);
        HomeActivity a = home();
        assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), played.get(played.size() - 1));
        assertEquals("被公司辞退的设计师从街边小摊做起，一步步找回自己的事业和尊严。", text(a, R.id.tv_detail_frg_home));
        assertEquals(R.mipmap.icon_fav, shadowOf(((ImageView) a.findViewById(R.id.img_fav_frg_home)).getDrawable()).getCreatedFromResId());
        // Besides the plbk report, the next video, 102, must be preloaded into the cache.
        waitFor(() -> SERVER.requests(PLBK) == plbk + 1 && cache(102).exists());
        ViewPager2 vp = a.findViewById(R.id.vp_frg_home);
        // Each step waits for the pager to settle, so every page change is handled before the next
        // swipe.
        for (int i = 1; i <= 7; i++) {
            vp.setCurrentItem(i);
            waitFor(() -> vp.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        }
        // Reaching page 7 of the first 10 loads the next page, which gives 20 items.
        waitFor(() -> vp.getAdapter().getItemCount() == 20);
        assertEquals("合租日记", text(a, R.id.tv_title_frg_home));
        for (int i = 6; i >= 0; i--) {
            vp.setCurrentItem(i);
            waitFor(() -> vp.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        }
        ((SmartRefreshLayout) a.findViewById(R.id.smart_refresh_frg_home)).autoRefresh();
        // Three requests in all: the first page, the next page and this refresh.
        waitFor(() -> SERVER.requests(STREAM) == pages + 3);
        // A refresh replaces the feed with page 1 rather than appending to it.
        assertEquals(10, vp.getAdapter().getItemCount());
        assertEquals("逆风而行", text(a, R.id.tv_title_frg_home));
        // a refresh that fails empties the feed, and its pages leave the view
        serverRefuses(true);
        ((SmartRefreshLayout) a.findViewById(R.id.smart_refresh_frg_home)).autoRefresh();
        // The feed empties even though the pager's current item is 0.
        waitFor(() -> vp.getAdapter().getItemCount() == 0);
        // No child views are left in the pager's RecyclerView, so no stale pages stay on screen.
        assertEquals(0, ((RecyclerView) vp.getChildAt(0)).getChildCount());
    }

    /** The heart stores/removes the playing series in the favourites, reports bkm, shows the new state. */
    @Test
    public void heartTogglesFavourite() {
        HomeActivity a = home();
        assertHeartToggles(a.findViewById(R.id.img_fav_frg_home), "101");
    }

    /** 看剧 opens DetailActivity with the playing series. */
    @Test
    public void kanjuOpensDetail() {
        HomeActivity a = home();
        a.findViewById(R.id.tv_kanju_frg_home).performClick();
        DetailActivity d = launchNext(a, DetailActivity.class);
        waitFor(() -> text(d, R.id.tv_xuanji_act_detail).length() > 0);
        assertEquals("逆风而行 . 共45集", text(d, R.id.tv_xuanji_act_detail));
    }

    private HomeActivity home() {
        // The phone-state permission is granted before launch, so the activity starts with it
        // already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity a = launch(HomeActivity.class, null);
        // The first title appearing shows that page 1 has been loaded and bound.
        waitFor(() -> text(a, R.id.tv_title_frg_home).equals("逆风而行"));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The cache file is named with the MD5 of the video URL under the app cache directory, for
     * example the URL ending in uploads/video/101.mp4 for mcId 101.
     */
    private static File cache(int mcId) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), Md5Utils.md5(SERVER.baseUrl() + "uploads/video/" + mcId + ".mp4"));
    }
}
