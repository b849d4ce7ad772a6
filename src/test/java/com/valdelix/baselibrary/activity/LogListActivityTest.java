/*
 * Checks LogListActivity against real FileLogger files: the order they are listed in, opening one
 * and going back, and the delete-all button, which ConfigureInfo.LOG_SHOW_DELETE_ALL controls. The
 * test writes today's log through FileLogger and adds an older file beside it. It then starts the
 * activity twice, first with the flag off and then with it on.
 */
package com.valdelix.baselibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.maginon.maginonairgps.R;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.FileLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
// FileLogger picks its file once, when its class loads: a sandbox of its own loads it in this test's folders.
@Config(instrumentedPackages = "com.valdelix.baselibrary.utils")
public class LogListActivityTest {

    @Test
    public void listsFileLoggerFilesNewestFirstAndDeletesAllOnlyWhenAllowed() throws IOException {
        // Flushing writes today's entry to disk, so getLogFiles has a file to return.
        FileLogger.log("today's entry");
        FileLogger.flushLog();
        File today = FileLogger.getLogFiles()[0];
        // The older file sits in the same folder and uses the logger's suffix, so the activity
        // lists it alongside today's.
        File older = new File(today.getParentFile(), "2020-01-01" + FileLogger.logFileSuffix);
        try (FileWriter writer = new FileWriter(older)) {
            writer.write("old entry\n");
        }
        // Backdating it by one day (86 400 000 ms) makes it sort after today's file when the
        // newest comes first.
        older.setLastModified(today.lastModified() - 86_400_000L);

        // The static flag is read when the activity is created, so it is set before each
        // setupActivity call.
        ConfigureInfo.LOG_SHOW_DELETE_ALL = false;
        LogListActivity activity = Robolectric.setupActivity(LogListActivity.class);
        ListView list = activity.findViewById(R.id.log_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(today.getName(), list.getAdapter().getItem(0));
        assertEquals(older.getName(), list.getAdapter().getItem(1));
        assertEquals(View.GONE, activity.findViewById(R.id.delete_all_btn).getVisibility());
        // Clicking the second row shows the older file's full text, and back returns to the
        // visible list.
        shadowOf(list).performItemClick(1);
        assertEquals("old entry\n", ((TextView) activity.findViewById(R.id.log_text_tv)).getText().toString());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());

        ConfigureInfo.LOG_SHOW_DELETE_ALL = true;
        activity = Robolectric.setupActivity(LogListActivity.class);
        View deleteAll = activity.findViewById(R.id.delete_all_btn);
        assertEquals(View.VISIBLE, deleteAll.getVisibility());
        // Delete-all empties the list and removes both files from disk.
        deleteAll.performClick();
        assertEquals(0, ((ListView) activity.findViewById(R.id.log_lv)).getAdapter().getCount());
        assertTrue(!today.exists() && !older.exists());
    }
}
