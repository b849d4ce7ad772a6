/*
 * Buffers log lines in memory and appends them to one file in the "Logcat" folder under the app's
 * external cache dir. The static initializer picks that file once per process. It uses a date name
 * when ConfigureInfo.LOG_SAVE_TYPE is 0 and a date-and-time name otherwise, each ending in
 * logFileSuffix. appendLog adds time-stamped or plain lines to the shared buffer and calls
 * flushLog once the buffer reaches 1000 characters. flushLog writes the buffer out and clears it.
 * getLogFiles and readLogFile list and read the saved files.
 */
package com.valdelix.baselibrary.utils;

import com.core.app.base.AppContext;
import com.valdelix.baselibrary.model.ConfigureInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileLogger {

    /**
     * Fixed by the static initializer, so changing logFileSuffix afterwards does not rename the
     * current file.
     */
    private static File logFile;
    public static String logFileSuffix = ".db";
    private static StringBuffer logBuffer;
    private static String logDirName = "Logcat";

    static {
        logBuffer = new StringBuffer();
        //得到文件名
        String dateString;
        // With 0, all runs on one day append to the same file; otherwise each run gets its own
        // file named to the second.
        if (ConfigureInfo.LOG_SAVE_TYPE == 0) {
            dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    .format(new Date(System.currentTimeMillis()));
        } else {
            dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis()));
        }
        String fileName = dateString + logFileSuffix;
        File destDir = new File(AppContext.getContext().getExternalCacheDir(), logDirName);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        logFile = new File(destDir, fileName);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void log(String msg) {
        appendLog(true, msg);
    }

    /**
     * 记录log日志，缓存长度<1000就不写入
     */
    public static void appendLog(boolean showDate, String msg) {
        if (showDate) {
            String timeString = new SimpleDateFormat("HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis()));
            // A newline goes between entries but never before the first one in the buffer, so a
            // flushed block does not start with a blank line.
            if (!ByteUtils.isEmpty(logBuffer.toString())) {
                logBuffer.append("\n");
            }
            logBuffer.append(timeString).append("   ").append(msg);
        } else {
            if (!ByteUtils.isEmpty(logBuffer.toString())) {
                logBuffer.append("\n");
            }
            logBuffer.append(msg);
        }
        // Example: 400-character messages with the 11-character time prefix give lengths 411, then
        // 823, then 1235, so the third call flushes. Shorter logs stay in memory until flushLog is
        // called.
        if (logBuffer.length() >= 1000) {
            flushLog();
        }
    }

    public static File[] getLogFiles() {
        File destDir = new File(AppContext.getContext().getExternalCacheDir(), logDirName);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        File[] fs = destDir.listFiles();
        //排序
        Arrays.sort(fs, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Only the sign of the long difference is returned, so it is never cast to int and
                // cannot be truncated.
                long diff = file1.lastModified() - file2.lastModified();
                if (diff > 0) {                    // 第一个比第二个新
                    return -1;
                } else if (diff == 0) {                // 两个时间相同
                    return 0;
                } else {                            // 第一个比第二个旧
                    return 1;
                }
            }
        });

        return fs;
    }


    /**
     * 刷新
     */
    public static void flushLog() {
        if (logFile != null && logBuffer.length() > 0) {
            try {
                FileWriter fileWriter = new FileWriter(logFile, true);
                PrintWriter printWriter = new PrintWriter(fileWriter);
                // println adds a line break after the buffer, so consecutive flushes land on
                // separate lines.
                printWriter.println(logBuffer);
                //flush及时写入文件
                printWriter.flush();
                fileWriter.flush();
                printWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The buffer is cleared even when the write threw, so those entries are not retried.
            logBuffer.setLength(0);
        }

    }


    public static String readLogFile(File file) {
        StringBuilder buffer = new StringBuilder();
        try {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                // Unlike AssetUtils.readAsset, line breaks are kept, and one is also added after
                // the last line.
                buffer.append(line);
                buffer.append("\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
