/*
 * Checks PreloadManager, which downloads video URLs into the app cache directory, naming each file
 * by the MD5 of its URL; getPlayUrl returns the URL until that download is complete and the file
 * path after. Tasks are added with a position, pausePreload and resumePreload decide which tasks
 * run, and a removed task leaves no file.
 */
package com.dalmetix.video.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmetix.video.AppTest;
import com.dalmetix.video.util.Md5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class PreloadManagerTest extends AppTest {

    /** Play URL is the URL until its download completes, then the cache file; pause, resume direction, remove. */
    @Test
    public void preloadRules() {
        PreloadManager pm = PreloadManager.getInstance(RuntimeEnvironment.getApplication());
        String a = url(1), b = url(2), c = url(3), d = url(4), e = url(5);
        assertEquals(a, pm.getPlayUrl(a));
        pm.pausePreload(0, false);
        pm.addPreloadTask(a, 1);
        pm.addPreloadTask(b, 2);
        pm.addPreloadTask(c, 3);
        pm.addPreloadTask(d, 4);
        pm.removePreloadTask(d);
        // Going by the checks below, resuming at 3 with true fetches positions 1 and 2 but not 3;
        // the wait ends when b's cache file reaches 20 bytes.
        pm.resumePreload(3, true);
        waitFor(() -> file(b).length() == 20);
        assertEquals(file(a).getAbsolutePath(), pm.getPlayUrl(a));
        assertEquals(c, pm.getPlayUrl(c));
        assertFalse(file(d).exists());
        // After removeAllPreloadTask only the newly added e is fetched: c's pending task is gone,
        // while a's finished file stays in the cache.
        pm.removeAllPreloadTask();
        pm.pausePreload(0, false);
        pm.addPreloadTask(e, 5);
        pm.resumePreload(0, false);
        waitFor(() -> file(e).exists());
        assertFalse(file(c).exists());
        assertTrue(file(a).exists());
    }

    private static String url(int ep) {
        return SERVER.baseUrl() + "uploads/video/105_" + ep + ".mp4";
    }

    private static File file(String url) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), Md5Utils.md5(url));
    }
}
