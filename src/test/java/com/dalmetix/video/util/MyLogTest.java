/*
 * Checks that MyLog writes to a file under YsAny/log on external storage, with the level set by
 * init. The test turns file logging on, finds exactly one matching file, logs at several levels
 * around a switch to init(false), then reads the file back. The After method restores init(false)
 * and removes and closes every FileHandler on the Constants.TAG logger, so no log file stays
 * attached for later tests.
 */
package com.dalmetix.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalmetix.video.AppTest;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

public class MyLogTest extends AppTest {

    @After
    public void dropFileLog() {
        MyLog.init(false);
        Logger logger = Logger.getLogger(Constants.TAG);
        for (Handler h : logger.getHandlers()) {
            if (h instanceof FileHandler) {
                logger.removeHandler(h);
                h.close();
            }
        }
    }

    /** init(true, tag) writes every level to a file under YsAny/log; init(false) keeps only warnings. */
    @Test
    public void fileLogFollowsLevel() throws Exception {
        MyLog.init(true, "mylogtest");
        File[] files = new File(Environment.getExternalStorageDirectory(), "YsAny/log")
                .listFiles((d, name) -> name.startsWith("mylogtest-") && name.endsWith(".txt"));
        // Exactly one file with the mylogtest- prefix and .txt suffix must exist; it is read later
        // for all entries.
        assertEquals(1, files.length);
        MyLog.info("seen info");
        // After init(false) the file still receives output, but info lines are dropped while
        // warnings and exceptions are still written.
        MyLog.init(false);
        MyLog.info("hidden info");
        MyLog.warning("seen warning");
        MyLog.exception(new IllegalStateException("seen exception"));
        String log = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // Entries take the form LEVEL/InfoYs( ... and end with the message and a newline.
        assertTrue(log, log.contains("INFO/InfoYs(") && log.contains("seen info\n"));
        assertTrue(log, log.contains("WARNING/InfoYs(") && log.contains("seen warning\n"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: seen exception"));
        assertTrue(log, !log.contains("hidden info"));
    }
}
