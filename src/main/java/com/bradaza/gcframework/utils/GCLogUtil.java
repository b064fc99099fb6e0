/*
 * Routes every log call through one synchronized write. It prints to logcat at the given priority
 * and, when Config holds a directory, appends a timestamped line to gcsdk.log there. debug and log
 * use LOG_TAG when no tag is given, and e logs a throwable's full stack trace at error priority.
 * Each write reads the directory afresh, so Config can change at any time.
 */
package com.bradaza.gcframework.utils;

import android.util.Log;

import com.bradaza.gcframework.config.ConfigConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK logger. Lines go to logcat and, once a log directory is set, also to a file in it.
 */
public final class GCLogUtil {

    private static final Config CONFIG = new Config();

    private GCLogUtil() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void debug(String msg) {
        write(Log.DEBUG, ConfigConstants.LOG_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(Object msg) {
        write(Log.INFO, ConfigConstants.LOG_TAG, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        write(Log.ERROR, tag, Log.getStackTraceString(throwable));
    }

    /**
     * synchronized, so lines from different threads do not interleave in the file, but every
     * caller waits on the others' file I/O.
     */
    private static synchronized void write(int priority, String tag, String msg) {
        // String.valueOf turns a null message into the text "null" for logcat.
        Log.println(priority, tag, String.valueOf(msg));
        String dir = CONFIG.logDir;
        if (dir == null) {
            return;
        }
        File logDir = new File(dir);
        // Creates the directory on demand. Its result is ignored, and a directory that cannot be
        // made shows up as the IOException below.
        logDir.mkdirs();
        // Device-local time to the millisecond, formatted with Locale.US so the digits stay ASCII.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode for each line and closed at once, so the file is never held open
        // between calls.
        try (FileWriter writer = new FileWriter(new File(logDir, "gcsdk.log"), true)) {
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed file write only prints a warning to logcat and does not throw to the
            // caller.
            Log.w(ConfigConstants.LOG_TAG, "local log not written: " + e.getMessage());
        }
    }

    /** Where the local log file goes; no directory means logcat only. */
    public static final class Config {
        /**
         * volatile, so a directory set on one thread is seen by write on another.
         */
        private volatile String logDir;

        public void setLogDir(String logDir) {
            this.logDir = logDir;
        }

        public String getLogDir() {
            return logDir;
        }
    }
}
