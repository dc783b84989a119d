/*
 * Logs to logcat and, after init, appends the same entries to a daily file. Each public level
 * method turns the message into a string and calls log, which checks the enabled flag, writes to
 * logcat and queues a LogEntry. A Handler on a background thread then receives the entry, and
 * writeToFile appends it, keeping disk work off the caller's thread. Without init, entries reach
 * logcat only.
 */
package com.android.airayi.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.airayi.system.AppState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
    private static File logDir;
    private static String logFilePrefix = "Log";

    private static int keepDays = 7;

    /**
     * Picks the external cache directory when storage is mounted, else the internal cache, then
     * starts the thread whose looper backs the handler; each call starts another thread.
     */
    public static void init(Context context) {
        if ("mounted".equals(android.os.Environment.getExternalStorageState())) {
            logDir = context.getExternalCacheDir();
        } else {
            logDir = context.getCacheDir();
        }
        HandlerThread thread = new HandlerThread("");
        thread.start();
        handler = new LogHandler(thread.getLooper());
    }

    private static LogHandler handler;

    /**
     * Both default to false, and while enabled is false every call returns before logcat or the
     * file is touched.
     */
    public static Boolean enabled = false;
    public static Boolean fileEnabled = false;

    /**
     * With 'v', each type goes to its matching logcat method.
     */
    private static char level = 'v';//默认显示全部信息

    private static String className = AppState.class.getSimpleName();

    /**
     * SimpleDateFormat is not thread-safe; these two are only used inside the synchronized
     * writeToFile.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A null messageObj throws NullPointerException from toString, here and in every other public
     * method.
     */
    public static void warn(String tag, Object messageObj) {
        warn(tag, messageObj.toString(), null);
    }

    public static void warn(String tag, Object messageObj, Throwable tr) {
        String message = messageObj.toString();
        log(tag, message, tr, 'w');
    }

    public static void errorWithDefaultTag(Object messageObj) {
        error(className, messageObj);
    }

    public static void error(String tag, Object messageObj) {
        error(tag, messageObj.toString(), null);
    }

    public static void error(String tag, Object messageObj, Throwable tr) {
        String message = messageObj.toString();
        log(tag, message, tr, 'e');
    }

    public static void debug(String tag, Object messageObj) {
        debug(tag, messageObj.toString(), null);
    }

    public static void debug(String tag, Object messageObj, Throwable tr) {
        String message = messageObj.toString();
        log(tag, message, tr, 'd');
    }

    public static void infoWithDefaultTag(Object messageObj) {
        info(className, messageObj);
    }

    public static void info(String tag, Object messageObj) {
        info(tag, messageObj, null);
    }

    public static void info(String tag, Object messageObj, Throwable tr) {
        String message = messageObj.toString();
        log(tag, message, tr, 'i');
    }

    private static void log(String tag, String message, Throwable tr, char type) {
        if (!enabled) {
            return;
        }

        if ('e' == type
                && ('e' == level
                || 'v' == level
        )
                ) {
            Log.e(tag, message, tr);
        } else if ('w' == type
                && ('w' == level
                || 'v' == level)
                ) {
            Log.w(tag, message, tr);
        } else if ('d' == type
                && ('d' == level
                || 'v' == level)
                ) {
            Log.d(tag, message, tr);
        } else if ('i' == type
                && ('i' == level
                || 'v' == level
        )
                ) {
            Log.i(tag, message, tr);
        } else {
            Log.v(tag, message, tr);
        }
        // The entry is queued whichever logcat branch ran.
        enqueue(tag, message, tr, type);
    }

    /**
     * Before init the handler is null and the entry is dropped.
     */
    private static void enqueue(String tag, String message, Throwable tr, char level) {
        if (handler == null) {
            return;
        }

        Message msg = handler.obtainMessage();
        LogEntry logEntry = new LogEntry();
        logEntry.level = String.valueOf(level);
        logEntry.tag = tag;
        // Log.getStackTraceString returns an empty string for a null throwable, so the message
        // stays unchanged; otherwise the trace follows after a newline.
        logEntry.message = message + ((tr == null) ? "" : "\n") + Log.getStackTraceString(tr);

        msg.obj = logEntry;
        handler.sendMessage(msg);
    }

    static class LogEntry {
        public String level;
        public String tag;
        public String message;
    }

    /**
     * handleMessage runs on the looper of the thread started in init, so entries are written one
     * at a time in queue order.
     */
    static class LogHandler extends Handler {

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogEntry logEntry = (LogEntry) msg.obj;
            writeToFile(logEntry.level, logEntry.tag, logEntry.message);
        }
    }

    /**
     * Appends one line of the form time:level:tag:message to a file named "Log" plus the current
     * yyyy-MM-dd, so a new file starts each day.
     */
    private synchronized static void writeToFile(String level, String tag, String message) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String nowDateString = dateFormat.format(now);
        String logEntry = timeFormat.format(now)
                + ":" + level + ":" + tag + ":" + message;
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        //write logs
        File logFile = new File(logDir, logFilePrefix + nowDateString);
        try {
            FileWriter writer = new FileWriter(logFile, true);
            BufferedWriter bw = new BufferedWriter(writer);
            try {
                bw.write(logEntry);
                bw.newLine();
            } finally {
                try {
                    // Closing the BufferedWriter flushes the buffered line before the underlying
                    // writer is closed.
                    bw.close();
                } finally {
                    writer.close();
                }
            }
        } catch (IOException e) {
            // Write failures are only printed; that entry is lost and logging goes on.
            e.printStackTrace();
        }
    }
}
