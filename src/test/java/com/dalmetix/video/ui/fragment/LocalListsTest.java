/*
 * Checks the two local lists MyActivity shows from the app's database: favourites saved through
 * getDbHelper().updateFavorites and watch history saved through insertHistory. Each test stores
 * two series, opens MyActivity with a ViewType extra (4 for favourites, 5 for history), reads the
 * row texts from the RecyclerView, then taps the top row to confirm DetailActivity receives that
 * series. The bean helper builds the stored records and row fetches a laid-out row view.
 */
package com.dalmetix.video.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.ui.activity.DetailActivity;
import com.dalmetix.video.ui.activity.MyActivity;

import org.junit.Test;

import java.util.Arrays;

public class LocalListsTest extends AppTest {

    /** Favourites listed newest first; a tap opens DetailActivity with that series. */
    @Test
    public void favouritesNewestFirstOpenDetail() throws Exception {
        sdk().getDbHelper().updateFavorites(bean(101, "逆风而行", 0));
        // Keeps the two saves at least 2 ms apart, so they cannot fall in the same millisecond
        // when the list is ordered by recency.
        Thread.sleep(2);
        sdk().getDbHelper().updateFavorites(bean(102, "小城来信", 0));
        MyActivity page = launch(MyActivity.class, new Intent().putExtra("ViewType", 4));
        RecyclerView list = page.findViewById(R.id.recycler_view_act_favorites);
        // Only each row's first text, the title, is compared; 102 was saved last, so it is
        // expected above 101.
        assertEquals(Arrays.asList("小城来信", "逆风而行"), Arrays.asList(texts(row(list, 0)).get(0), texts(row(list, 1)).get(0)));
        row(list, 0).performClick();
        DetailActivity detail = launchNext(page, DetailActivity.class);
        TextView title = detail.findViewById(R.id.tv_title_act_detail);
        // The title is polled rather than read at once, so the check does not depend on when
        // DetailActivity fills it in.
        waitFor(() -> "小城来信".equals(title.getText().toString()));
    }

    /** History rows show 观看到N集, newest first; a tap opens DetailActivity at that episode. */
    @Test
    public void historyShowsEpisodeAndResumesIt() throws Exception {
        sdk().insertHistory(bean(101, "逆风而行", 2));
        Thread.sleep(2);
        sdk().insertHistory(bean(102, "小城来信", 3));
        MyActivity page = launch(MyActivity.class, new Intent().putExtra("ViewType", 5));
        RecyclerView list = page.findViewById(R.id.recycler_view_act_history);
        // A history row lists the title, the "简介" plus id description that bean builds, and 观看到N集
        // with N the stored episode, which is 3 for series 102.
        assertEquals(Arrays.asList("小城来信", "简介102", "观看到3集"), texts(row(list, 0)));
        assertEquals(Arrays.asList("逆风而行", "简介101", "观看到2集"), texts(row(list, 1)));
        row(list, 0).performClick();
        DetailActivity detail = launchNext(page, DetailActivity.class);
        TextView episode = detail.findViewById(R.id.tv_detail_act_detail);
        // The detail line must name episode 3, the stored episode of the tapped row, which shows
        // the episode is carried over when resuming.
        waitFor(() -> "第3集 | 连载中".equals(episode.getText().toString()));
    }

    /**
     * Builds an OperaBean for series mcId with cover and video URLs on the test server; the last
     * argument is 0 when episode is 0 and mcId*1000+episode otherwise, so 102 with episode 3 gives
     * 102003.
     */
    private static OperaBean bean(int mcId, String title, int episode) {
        return new OperaBean(title, "简介" + mcId, SERVER.baseUrl() + "uploads/cover/" + mcId + ".png",
                SERVER.baseUrl() + "uploads/video/" + mcId + ".mp4", 0, String.valueOf(mcId), episode,
                false, false, true, episode == 0 ? 0 : mcId * 1000 + episode);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so asking
     * for an off-screen row throws NullPointerException here.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
