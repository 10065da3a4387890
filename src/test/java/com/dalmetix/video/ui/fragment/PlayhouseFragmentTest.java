/*
 * Checks the Playhouse tab, page 1 of HomeActivity's pager: it has one TabLayout tab and one
 * ViewPager2 page per category, and each page is a two-column grid inside a SmartRefreshLayout
 * that loads more rows page by page and refreshes back to the first page. page finds a category
 * page's view through the ViewPager2's inner RecyclerView, and count reads that page's grid item
 * count. Both return a null or -1 result while nothing is laid out, so waitFor conditions can poll
 * them from the start.
 */
package com.dalmetix.video.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.R;
import com.dalmetix.video.ui.activity.DetailActivity;
import com.dalmetix.video.ui.activity.HomeActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class PlayhouseFragmentTest extends AppTest {
    /**
     * Path of the category list request; its request count shows whether a load-more actually
     * reached the server.
     */
    private static final String LIST = "api/video/data/category_list_data";

    /** A tab and page per category; 2-column grid pages to the last page (no more data; a failed page is asked again), refreshes, opens detail. */
    @Test
    public void categoriesPageAndOpenDetail() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        HomeActivity a = launch(HomeActivity.class, null);
        ((ViewPager) a.findViewById(R.id.vp_act_home)).setCurrentItem(1);
        TabLayout tabs = a.findViewById(R.id.tab_lay_playhouse);
        ViewPager2 pages = a.findViewById(R.id.vp_frg_playhouse);
        // The counts below go 10, 20, 25, so the first category holds 25 items served 10 at a
        // time.
        waitFor(() -> tabs.getTabCount() == 3 && count(page(pages, 0)) == 10);
        // The three tab titles and the pager's page count are joined into one string, so a single
        // assert covers all of them.
        assertEquals("都市 古装 悬疑 3", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText() + " " + pages.getAdapter().getItemCount());
        View page = page(pages, 0);
        RecyclerView grid = page.findViewById(R.id.recy_view_frg_playhouse_detail);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // A grid cell shows the title and a status line with the episode count.
        assertEquals(Arrays.asList("逆风而行", "已完结 . 共45集"), texts(grid.findViewHolderForAdapterPosition(0).itemView));
        SmartRefreshLayout srl = page.findViewById(R.id.smart_refresh_frg_playhouse_detail);
        // With the server refusing, the load-more must still settle in state None. The next
        // load-more reaching 20 rows shows the failed page is asked for again: had it been
        // skipped, the third page's 5 rows would give 15.
        serverRefuses(true);
        srl.autoLoadMore();
        waitFor(() -> srl.getState() == RefreshState.None);
        serverRefuses(false);
        srl.autoLoadMore();
        waitFor(() -> count(page) == 20 && srl.getState() == RefreshState.None);
        srl.autoLoadMore();
        waitFor(() -> count(page) == 25 && srl.getState() == RefreshState.None);
        // After the third page (10 + 10 + 5 = 25) the list is complete, so a further load-more
        // must send no request and the footer must show No More Data.
        int requests = SERVER.requests(LIST);
        srl.autoLoadMore();
        waitFor(() -> srl.getState() == RefreshState.None);
        assertEquals(requests, SERVER.requests(LIST));
        assertTrue(texts(srl).contains("No More Data"));
        // A refresh sends exactly one new request and resets the grid to the first 10 rows.
        srl.autoRefresh();
        waitFor(() -> SERVER.requests(LIST) == requests + 1 && srl.getState() == RefreshState.None);
        assertEquals(10, count(page));
        // Selecting tab 2 loads the third category, 5 rows in all, and tapping its first cell
        // opens DetailActivity for that series.
        tabs.getTabAt(2).select();
        waitFor(() -> count(page(pages, 2)) == 5);
        ((RecyclerView) page(pages, 2).findViewById(R.id.recy_view_frg_playhouse_detail)).findViewHolderForAdapterPosition(0).itemView.performClick();
        DetailActivity d = launchNext(a, DetailActivity.class);
        // Waits until tv_xuanji_act_detail has text, then checks that it carries the series title
        // and episode count.
        waitFor(() -> ((TextView) d.findViewById(R.id.tv_xuanji_act_detail)).length() > 0);
        assertEquals("第七个房间 . 共12集", ((TextView) d.findViewById(R.id.tv_xuanji_act_detail)).getText().toString());
    }

    /**
     * ViewPager2 holds its pages in an inner RecyclerView at child 0; a page that is not bound yet
     * gives null.
     */
    private static View page(ViewPager2 pages, int pos) {
        RecyclerView.ViewHolder holder = ((RecyclerView) pages.getChildAt(0)).findViewHolderForAdapterPosition(pos);
        return holder == null ? null : holder.itemView;
    }

    /**
     * -1 can never equal an expected count, so a waitFor on count keeps polling until the grid
     * exists.
     */
    private static int count(View page) {
        RecyclerView grid = page == null ? null : page.findViewById(R.id.recy_view_frg_playhouse_detail);
        return grid == null ? -1 : grid.getAdapter().getItemCount();
    }
}
