/*
 * Exercises the app's persistence helpers against the real Robolectric storage: DbHelper
 * favourites, history and unlocked episodes, StringUtil encode/decode, and SpUtil preferences.
 * Writes go through the shared instance from sdk(). Reads go through fresh(), which opens a
 * separate DbHelper, so each check sees what reached the database file. The short sleeps between
 * writes keep their times apart, so a newest-first order is well defined.
 */
package com.dalmetix.video.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.bean.OperaBean;
import com.dalmetix.video.util.SpUtil;
import com.dalmetix.video.util.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class DbHelperTest extends AppTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** Favourites survive in the file, newest first, one row per series, all fields kept; un-favouriting removes. */
    @Test
    public void favouritesKeptNewestFirst() throws Exception {
        // Series 101 is marked finished so that the later toString comparison also covers that
        // flag.
        OperaBean first = bean(101, 7), second = bean(102, 0);
        first.setIs_finish(true);
        sdk().getDbHelper().updateFavorites(first);
        Thread.sleep(2);
        sdk().getDbHelper().updateFavorites(second);
        // Second was written later, so it must come first.
        assertEquals(Arrays.asList("102", "101"), ids(fresh(DbHelper::selectFavorites)));
        Thread.sleep(2);
        // Saving 101 again moves it to the top and must not add a second row for it.
        sdk().getDbHelper().updateFavorites(first);
        List<OperaBean> stored = fresh(DbHelper::selectFavorites);
        assertEquals(Arrays.asList("101", "102"), ids(stored));
        // toString compares every field at once, so any column lost on the way to the file fails
        // here.
        assertEquals(first.toString(), stored.get(0).toString());
        assertEquals(second.toString(), stored.get(1).toString());
        // Saving a bean whose favourite flag is false removes its row rather than updating it.
        second.setIs_fav(false);
        sdk().getDbHelper().updateFavorites(second);
        assertEquals(Arrays.asList("101"), ids(fresh(DbHelper::selectFavorites)));
    }

    /** History newest first, a series seen again moves to the top, only the newest 100 kept. */
    @Test
    public void historyKeepsNewestHundred() throws Exception {
        for (int i = 1; i <= 105; i++) {
            sdk().insertHistory(bean(i, 1));
            Thread.sleep(2);
        }
        // Series 50 is seen again at episode 3. It must move to the top and keep the newer episode
        // without adding a row.
        sdk().insertHistory(bean(50, 3));
        List<OperaBean> history = fresh(DbHelper::selectHistory);
        assertEquals(100, history.size());
        assertEquals(Arrays.asList("50", "105", "104"), ids(history).subList(0, 3));
        assertEquals(3, history.get(0).getCurrentIndex());
        // Series 1 to 105 minus the five oldest leaves 6 to 105, which is exactly 100 rows and
        // includes 50. That makes "6" the oldest row kept.
        assertEquals("6", ids(history).get(99));
    }

    /** Unlocked episodes survive, each stored once. */
    @Test
    public void unlockedEpisodesSurvive() {
        sdk().getDbHelper().insertEp(bean(102, 11));
        // A repeated insert of the same episode must not create a second row.
        sdk().getDbHelper().insertEp(bean(102, 11));
        sdk().getDbHelper().insertEp(bean(102, 12));
        // Episode ids follow bean()'s scheme, so 102*1000+11 gives 102011 and 102*1000+12 gives
        // 102012.
        assertEquals(Arrays.asList(102011, 102012), fresh(db -> db.selectEp("102")));
        assertTrue(fresh(db -> db.selectEp("101")).isEmpty());
    }

    /** Stored text is hidden by encode and comes back whole through decode; SpUtil keeps each type. */
    @Test
    public void storedTextAndSettingsRoundTrip() {
        String text = "被公司辞退的设计师从街边小摊做起，一步步找回自己的事业和尊严。Ab_1 https://x.y/z?q=1&p=2";
        // Every prefix, from length 0 up to the whole mixed Chinese, ASCII and URL text, must
        // decode back to itself.
        for (int n = 0; n <= text.length(); n++) {
            String plain = text.substring(0, n), stored = StringUtil.encode(plain);
            assertEquals(plain, StringUtil.decode(stored));
            // Only prefixes longer than three characters are checked, because a very short plain
            // string could turn up inside the stored form by chance.
            assertFalse(n > 3 && stored.contains(plain));
        }
        // Two encodings of the same text differ, so encode does not give one fixed output for a
        // given input.
        assertNotEquals(StringUtil.encode(text), StringUtil.encode(text));
        SpUtil.save(mContext, "b", true);
        SpUtil.save(mContext, "i", 7);
        SpUtil.save(mContext, "s", "中文");
        SpUtil.save(mContext, "l", 8L);
        SpUtil.save(mContext, "f", 1.5f);
        // SpUtil's values are read back straight from the "ys_sp_config" file with typed getters.
        // This shows that each value is stored under its own type and not as text.
        SharedPreferences sp = mContext.getSharedPreferences("ys_sp_config", Context.MODE_PRIVATE);
        assertEquals("true 7 中文 8 1.5", sp.getBoolean("b", false) + " " + sp.getInt("i", 0) + " "
                + sp.getString("s", "") + " " + sp.getLong("l", 0) + " " + sp.getFloat("f", 0));
        // A key that was never saved reads as false.
        assertTrue(SpUtil.readBoolean(mContext, "b") && !SpUtil.readBoolean(mContext, "none"));
        assertEquals(7, SpUtil.readInt(mContext, "i"));
    }

    /**
     * Builds a bean whose fields are all derived from mcId. Its last argument is the episode id
     * mcId*1000+episode, so bean(102, 11) carries 102011.
     */
    private static OperaBean bean(int mcId, int episode) {
        return new OperaBean("剧名" + mcId, "简介：" + mcId, "http://h/c/" + mcId + ".png", "http://h/v/" + mcId + ".mp4",
                30 + mcId, String.valueOf(mcId), episode, false, false, true, mcId * 1000 + episode);
    }

    /**
     * Runs one read through a newly opened DbHelper and closes it afterwards, so the result comes
     * from the stored file.
     */
    private <T> T fresh(Function<DbHelper, T> read) {
        DbHelper db = new DbHelper(mContext);
        T out = read.apply(db);
        db.close();
        return out;
    }

    /**
     * Returns the opera ids in list order, so assertions compare only the ordering.
     */
    private static List<String> ids(List<OperaBean> list) {
        List<String> out = new ArrayList<>();
        for (OperaBean b : list) {
            out.add(b.getOpera_id());
        }
        return out;
    }
}
