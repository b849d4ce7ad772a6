/*
 * Checks that FileLogger holds lines in a buffer instead of writing each one. Two lines stay out
 * of the file until flushLog, and the line given to log gains an hh:mm:ss prefix and three spaces.
 * A single line of 1000 characters reaches the file with no flush.
 */
package com.valdelix.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.core.app.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLoggerTest {

    @Test
    public void linesWaitForFlushOrAThousandCharsThenAppend() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        // the log file is chosen once per class load: point it into this test's folder
        File dir = new File(AppContext.context.getExternalCacheDir(), "Logcat");
        dir.mkdirs();
        File today = new File(dir, "today.db");
        today.createNewFile();
        ReflectionHelpers.setStaticField(FileLogger.class, "logFile", today);
        // A fresh buffer drops anything logged earlier while this class was loaded, so only this
        // test's text can reach the file.
        ReflectionHelpers.setStaticField(FileLogger.class, "logBuffer", new StringBuffer());
        FileLogger.appendLog(false, "a");
        FileLogger.log("b");
        File file = FileLogger.getLogFiles()[0];
        // Both lines are still buffered, so the file reads back empty.
        assertEquals("", FileLogger.readLogFile(file));

        FileLogger.flushLog();
        String text = FileLogger.readLogFile(file);
        assertTrue(text, text.matches("a\n\\d\\d:\\d\\d:\\d\\d   b\n"));

        // 1000 'x' characters, made by replacing the NUL chars of a new char array.
        String big = new String(new char[1000]).replace('\0', 'x');
        FileLogger.appendLog(false, big);
        assertEquals(text + big + "\n", FileLogger.readLogFile(file));
    }
}
