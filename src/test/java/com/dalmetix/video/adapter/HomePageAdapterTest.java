/*
 * Checks under Robolectric that HomePageAdapter, placed in a plain ViewPager2, plays each page's
 * own URL with a StandardVideoController attached. The shadow media player's info provider records
 * every data source it is asked to describe, so the last recorded entry shows which URL was opened
 * most recently. The test first steps through the pages in order. It then recreates the hosting
 * activity and checks that both URLs are opened again in order. Finally it destroys the activity
 * and checks that the last playing video is back to idle.
 */
package com.dalmetix.video.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class HomePageAdapterTest extends AppTest {

    /** Each page of a caller's ViewPager2 plays its URL with the standard controller; a page left pauses, a page destroyed releases, a page re-created by the system plays its URL again. */
    @Test
    public void pagesPlayTheirUrls() {
        List<DataSource> played = new ArrayList<>();
        // Robolectric calls this provider once for each data source a shadow MediaPlayer is given.
        // MediaInfo(600_000, 0) reports a ten-minute duration with no preparation delay, so
        // playback starts as soon as the loopers are idled.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(600_000, 0);
        });
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        ViewPager2 pager = new ViewPager2(c.get());
        c.get().setContentView(pager);
        HomePageAdapter adapter = new HomePageAdapter(c.get());
        pager.setAdapter(adapter);
        List<String> urls = Arrays.asList(SERVER.baseUrl() + "uploads/video/201_1.mp4", SERVER.baseUrl() + "uploads/video/201_2.mp4");
        adapter.addData(urls);
        idle();
        List<VideoView> videos = new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            pager.setCurrentItem(i, false);
            idle();
            assertEquals(DataSource.toDataSource(urls.get(i)), played.get(played.size() - 1));
            // The first child of a ViewPager2 is its internal RecyclerView. A holder is only found
            // for a position that is currently laid out, which holds here because the loop has
            // just moved the pager to page i.
            VideoView video = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.video_view_video_frg);
            assertEquals(VideoView.STATE_PLAYING, video.getCurrentPlayState());
            assertTrue(hasController(video));
            videos.add(video);
        }
        // After the loop ends on page 1, page 0 must have left the playing state.
        assertNotEquals(VideoView.STATE_PLAYING, videos.get(0).getCurrentPlayState());
        // Clearing the list leaves only the sources opened by the recreation for the next
        // comparison.
        played.clear();
        c.recreate();
        idle();
        assertEquals(Arrays.asList(DataSource.toDataSource(urls.get(0)), DataSource.toDataSource(urls.get(1))), played);
        // Video 1 was the last one playing, so reaching STATE_IDLE after destroy shows that it was
        // released.
        c.pause().stop().destroy();
        assertEquals(VideoView.STATE_IDLE, videos.get(1).getCurrentPlayState());
    }

    /**
     * Searches the view tree depth-first and stops at the first StandardVideoController. A leaf
     * view that is not a controller ends its branch with false.
     */
    private static boolean hasController(View v) {
        if (v instanceof StandardVideoController) return true;
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasController(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }
}
