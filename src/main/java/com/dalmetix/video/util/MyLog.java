/*
 * Wraps one java.util.logging Logger in static methods that the other helpers use for trace
 * output. A class-load block caps the level at WARNING. In debug mode, init lifts it to ALL and,
 * given a tag, adds a file handler that writes through the one-line MyFormatter. Any setLogTag
 * call must come before init, since level and handler are set on whichever logger is current at
 * that moment.
 */
package com.dalmetix.video.util;

import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class MyLog {
    /**
     * Replaced by setLogTag, so every later call goes to the logger current at that time; level
     * and handlers set on the earlier logger stay behind on it.
     */
    private static Logger mLogger = Logger.getLogger("InfoYs"); //Logger对象
    static {
        mLogger.setLevel(Level.WARNING);
    }

    private static void addFileHandler(String logTag) {
        try {
            /**
             * yyyy y 年，分为2位数
             * MM M 月，分为2位数
             * dd d 日，分为2位数
             * HH H 时，分为2位数
             * mm m 分，分为2位数
             * ss s 秒，分为2位数
             */
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/YsAny/log/";
            String curDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis());
            //检测是否存在目录
            File logFile = new File(path);
            if (logFile.exists() == false) {
                logFile.mkdirs();
            }
            // With tag "main", the file is main-<year-month-day-hour-minute-second>.txt under
            // YsAny/log on external storage.
            String full_path = path + logTag + "-" + curDate + ".txt";
            // Logged before the file handler is attached, so this line reaches only handlers
            // already in place, and only when init has already raised the level.
            mLogger.info("path=" + full_path);
            //指定的文件进行读、写操作
            FileHandler fh = new FileHandler(full_path);
            //指定使用自定义的格式输出
            MyFormatter formatter = new MyFormatter();
            fh.setFormatter(formatter);
            mLogger.addHandler(fh);
        } catch (Exception e) {
            // Any failure, such as no storage access, is printed and logging goes on without a
            // file.
            e.printStackTrace();
        }
    }

    public static void setLogTag(String tag) {
        mLogger = Logger.getLogger(tag);
    }

    public static void init(boolean isDebug, String logTag) {
        // The level is set first so the path line logged inside addFileHandler passes the filter.
        init(isDebug);
        if (isDebug) {
            addFileHandler(logTag);
        }
    }

    public static void init(boolean isDebug) {
        if (isDebug) {
            mLogger.setLevel(Level.ALL);
        } else {
            mLogger.setLevel(Level.WARNING);
        }
    }

    public static void info(String msg) {
        mLogger.info(msg);
    }

    public static void warning(String msg) {
        mLogger.warning(msg);
    }

    /**
     * Logged at WARNING so stack traces still appear when non-debug mode keeps the level at
     * WARNING.
     */
    public static void exception(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        mLogger.warning(sw.toString());
    }

    private static class MyFormatter extends Formatter {  //内部类
        @Override
        public String format(LogRecord record) {
            String curDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.getMillis());
            // Produces a line like "date: WARNING/InfoYs(12): text"; the raw message is used, with
            // no parameter substitution.
            return curDate + ": " + record.getLevel() + "/" + record.getLoggerName() + "(" + record.getThreadID() + "): " + record.getMessage() + "\n";
        }
    }
}
