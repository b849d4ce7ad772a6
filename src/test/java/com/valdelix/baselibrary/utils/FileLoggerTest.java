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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.valdelix.baselibrary.utils")
public class FileLoggerTest {

    @Test
    public void linesWaitForFlushOrAThousandCharsThenAppend() {
        AppContext.context = RuntimeEnvironment.getApplication();
        FileLogger.appendLog(false, "a");
        FileLogger.log("b");
        File file = FileLogger.getLogFiles()[0];
        assertEquals("", FileLogger.readLogFile(file));

        FileLogger.flushLog();
        String text = FileLogger.readLogFile(file);
        assertTrue(text, text.matches("a\n\\d\\d:\\d\\d:\\d\\d   b\n"));

        String big = new String(new char[1000]).replace('\0', 'x');
        FileLogger.appendLog(false, big);
        assertEquals(text + big + "\n", FileLogger.readLogFile(file));
    }
}
