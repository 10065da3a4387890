package com.dalmetix.video.util.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dalmetix.video.util.Md5Utils;
import com.dalmetix.video.util.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频预加载：每个地址一个任务，在一个后台线程上把视频下载进 app 的缓存目录（文件名为地址的 md5）。
 * 下载先写临时文件，完整后才改名，所以缓存文件存在就说明它是完整的。
 * All public methods are called on the main thread; only the downloads run on the executor.
 */
public class PreloadManager {

    private static PreloadManager sPreloadManager;

    /**
     * One thread, so two downloads of the same address never write the temp file at once.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private LinkedHashMap<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();

    /**
     * False between pausePreload and resumePreload; new tasks then wait for the resume.
     */
    private boolean mIsStartPreload = true;

    private File mCacheDir;

    private PreloadManager(Context context) {
        mCacheDir = context.getCacheDir();
    }

    public static PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            sPreloadManager = new PreloadManager(context.getApplicationContext());
        }
        return sPreloadManager;
    }

    /**
     * 添加预加载任务；同一个地址只有一个任务。
     */
    public void addPreloadTask(String url, int position) {
        if (TextUtils.isEmpty(url) || mPreloadTasks.containsKey(url)) return;
        PreloadTask task = new PreloadTask(url, position);
        mPreloadTasks.put(url, task);
        if (mIsStartPreload) {
            task.mIsExecuted = true;
            mExecutorService.execute(task);
        }
    }

    /**
     * 取消并移除预加载任务；已经下载完成的缓存文件保留。
     */
    public void removePreloadTask(String url) {
        PreloadTask task = mPreloadTasks.remove(url);
        if (task != null) task.mIsCanceled = true;
    }

    /**
     * 暂停预加载：取消所有已开始的任务。
     */
    public void pausePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            if (task.mIsExecuted) task.mIsCanceled = true;
        }
    }

    /**
     * 恢复预加载：启动滑动方向上 position 之后的任务（正向滑动是更大的位置，反向是更小的位置）。
     */
    public void resumePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = true;
        for (Map.Entry<String, PreloadTask> entry : mPreloadTasks.entrySet()) {
            PreloadTask task = entry.getValue();
            boolean ahead = isReverseScroll ? task.mPosition < position : task.mPosition > position;
            if (!ahead) continue;
            // Queued or downloading: leave it running.
            if (task.mIsExecuted && !task.mIsCanceled && !task.mIsFinished) continue;
            // A task runs once, so a cancelled or finished one is replaced by a fresh task.
            if (task.mIsExecuted) {
                task = new PreloadTask(task.mUrl, task.mPosition);
                entry.setValue(task);
            }
            task.mIsExecuted = true;
            mExecutorService.execute(task);
        }
    }

    public void removeAllPreloadTask() {
        for (PreloadTask task : mPreloadTasks.values()) {
            task.mIsCanceled = true;
        }
        mPreloadTasks.clear();
    }

    /**
     * 缓存文件完整时返回它的路径，否则返回原地址。
     */
    public String getPlayUrl(String url) {
        if (TextUtils.isEmpty(url)) return url;
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        }
        return url;
    }

    private File getCacheFile(String url) {
        return new File(mCacheDir, Md5Utils.md5(url));
    }

    private class PreloadTask implements Runnable {

        final String mUrl;
        final int mPosition;
        /**
         * Set on the main thread when the task is handed to the executor.
         */
        boolean mIsExecuted;
        volatile boolean mIsCanceled;
        volatile boolean mIsFinished;

        PreloadTask(String url, int position) {
            mUrl = url;
            mPosition = position;
        }

        @Override
        public void run() {
            try {
                if (!mIsCanceled) download();
            } finally {
                mIsFinished = true;
            }
        }

        private void download() {
            File cacheFile = getCacheFile(mUrl);
            if (cacheFile.exists()) return;
            File tempFile = new File(mCacheDir, cacheFile.getName() + ".tmp");
            boolean complete = false;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(mUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    MyLog.warning("preload failed, code=" + conn.getResponseCode() + " url=" + mUrl);
                    return;
                }
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Checked before every read, so a cancel stops the download within one buffer.
                    while (!mIsCanceled && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    complete = !mIsCanceled;
                }
            } catch (IOException e) {
                MyLog.warning("preload failed, url=" + mUrl + " " + e);
            } finally {
                if (conn != null) conn.disconnect();
                // The cache file appears only once the whole video is there.
                if (!complete || !tempFile.renameTo(cacheFile)) {
                    tempFile.delete();
                }
            }
        }
    }
}
