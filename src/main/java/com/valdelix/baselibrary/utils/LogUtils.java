/*
 * Every public method funnels into out with a fixed priority; the many names are aliases for four
 * levels (debug, info, warn, error). out drops the line when logging is disabled, takes the tag
 * from the caller's class and passes the text built by join to Logcat. write also passes the same
 * text to FileLogger, whether or not Logcat output is enabled. Logging stays on until init runs.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.Gson;

/**
 * Logcat output tagged with the calling class. The arguments of a call are joined with spaces; a
 * Throwable adds its stack trace. After init, only a debuggable app logs.
 */
public class LogUtils {

    /**
     * True until init runs, so lines logged before then always reach Logcat.
     */
    private static boolean enabled = true;

    public static void init(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(Object... args) { out(Log.DEBUG, args); }
    public static void debug(Object... args) { out(Log.DEBUG, args); }
    public static void logDebug(Object... args) { out(Log.DEBUG, args); }
    public static void print(Object... args) { out(Log.DEBUG, args); }
    public static void log(Object... args) { out(Log.DEBUG, args); }
    public static void logArgs(Object... args) { out(Log.DEBUG, args); }
    public static void logData(Object... args) { out(Log.DEBUG, args); }
    public static void logMessage(Object... args) { out(Log.DEBUG, args); }
    public static void logRect(Object... args) { out(Log.DEBUG, args); }
    public static void logTag(Object... args) { out(Log.DEBUG, args); }
    public static void logTagged(Object... args) { out(Log.DEBUG, args); }
    public static void logValue(Object... args) { out(Log.DEBUG, args); }
    public static void logWithTag(Object... args) { out(Log.DEBUG, args); }
    public static void i(Object... args) { out(Log.INFO, args); }
    public static void info(Object... args) { out(Log.INFO, args); }
    public static void infoWithFlag(Object... args) { out(Log.INFO, args); }
    public static void logInfo(Object... args) { out(Log.INFO, args); }
    public static void warn(Object... args) { out(Log.WARN, args); }
    public static void logWarning(Object... args) { out(Log.WARN, args); }
    public static void error(Object... args) { out(Log.ERROR, args); }
    public static void logError(Object... args) { out(Log.ERROR, args); }
    public static void logException(Object... args) { out(Log.ERROR, args); }
    public static void printError(Object... args) { out(Log.ERROR, args); }

    /** Logs a label and the object as JSON. */
    public static void logJson(String label, Object obj) {
        out(Log.DEBUG, label, new Gson().toJson(obj));
    }

    /** Logs the line and also appends it to the log file. */
    public static void write(Object... args) {
        out(Log.DEBUG, args);
        // Runs even when enabled is false, because that check lives only in out.
        FileLogger.log(join(args));
    }

    private static void out(int priority, Object... args) {
        if (!enabled) return;
        // Frame 0 is out itself, frame 1 is the public method that called it, and frame 2 is the
        // caller whose class names the tag. This holds only while every public method calls out
        // directly.
        StackTraceElement[] st = new Throwable().getStackTrace();
        // Strips the package and any inner-class suffix: com.a.b.MainActivity$1 becomes
        // MainActivity.
        String tag = st.length > 2 ? st[2].getClassName().replaceAll(".*\\.|\\$.*", "") : "LogUtils";
        Log.println(priority, tag, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            if (sb.length() > 0) sb.append(' ');
            // A null argument prints as null; a Throwable prints its full stack trace instead of
            // its message.
            sb.append(a instanceof Throwable ? Log.getStackTraceString((Throwable) a) : String.valueOf(a));
        }
        return sb.toString();
    }
}
