/*
 * Checks that application start leaves the SDK ready: the database and ad helpers exist, and a
 * category request sent from the launched splash screen comes back from the test API server with
 * code 1.
 */
package com.dalmetix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalmetix.video.bean.BaseJson;
import com.dalmetix.video.ui.activity.SplashActivity;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class AppStartTest extends AppTest {

    /** MyApplication sets up the SDK: db, ads, and requests signed with the manifest's key. */
    @Test
    public void applicationSetsUpSdk() {
        assertNotNull(sdk().getDbHelper());
        assertNotNull(sdk().getAdUtil());
        SplashActivity splash = launch(SplashActivity.class, null);
        AtomicReference<BaseJson> answer = new AtomicReference<>();
        sdk().reqCategoryData(splash, answer::set);
        // The answer arrives on another thread; waitFor runs the main looper until the callback
        // has stored it.
        waitFor(() -> answer.get() != null);
        // The server's message is used as the failure text, so a refused request shows the reason.
        assertEquals(answer.get().getMsg(), 1, answer.get().getCode());
    }
}
