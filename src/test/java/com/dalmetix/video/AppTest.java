package com.dalmetix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmetix.video.manager.NetWorkManager;
import com.dalmetix.video.manager.SdkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Runs the app under Robolectric against the API stand-in, started once per JVM on a free port.
 * Each test starts like a new process: the app's singletons are dropped and MyApplication runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final ApiServer SERVER;

    static {
        try {
            SERVER = ApiServer.start(0, ApiServer.appKeyFromManifest(new File("src/main/AndroidManifest.xml")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("video.host", SERVER.baseUrl());
    }

    private final List<ActivityController<?>> mControllers = new ArrayList<>();

    @Before
    public void startProcess() throws Exception {
        for (String name : new String[]{"manager.SdkManager", "util.PermissionUtils", "util.OaidHelper",
                "util.cache.PreloadManager", "widget.YsToast"}) {
            for (java.lang.reflect.Field f : Class.forName("com.dalmetix.video." + name).getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().endsWith(name.substring(name.lastIndexOf('.') + 1))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
        // the device's media player is the host's part: every data source plays for a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stopActivities() {
        for (ActivityController<?> c : mControllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        ShadowMediaPlayer.resetStaticState();
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        mControllers.add(c);
        idle();
        return c.get();
    }

    /** Builds the activity the given one started last, as the system would. */
    protected <T extends Activity> T launchNext(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(cls.getName()));
        return launch(cls, next);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the condition holds (network answers arrive from OkHttp threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    protected static SdkManager sdk() {
        return SdkManager.getInstance();
    }

    /** While on, the app signs with a wrong key, so the server refuses its requests as a failing one would. */
    protected static void serverRefuses(boolean on) throws ReflectiveOperationException {
        Field manager = SdkManager.class.getDeclaredField("mNetWorkManager"), key = SdkManager.class.getDeclaredField("mAppKey");
        manager.setAccessible(true);
        key.setAccessible(true);
        ((NetWorkManager) manager.get(sdk())).setSignKey(on ? "refused" : (String) key.get(sdk()));
    }

    /** A heart tapped twice: on, the series stored as a favourite and bkm reported; off, removed and reported again. */
    protected static void assertHeartToggles(ImageView heart, String operaId) {
        int bkm = SERVER.requests("api/video/log/bkm");
        heart.performClick();
        assertEquals(R.mipmap.icon_fav_s, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(operaId, sdk().getDbHelper().selectFavorites().get(0).getOpera_id());
        waitFor(() -> SERVER.requests("api/video/log/bkm") == bkm + 1);
        heart.performClick();
        assertEquals(R.mipmap.icon_fav, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(sdk().getDbHelper().selectFavorites().isEmpty());
        waitFor(() -> SERVER.requests("api/video/log/bkm") == bkm + 2);
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
