/*
 * Builds an information dialog about one file. Its title is photo or video by type, and its
 * message lists name, readable size, last-modified date and time, and parent folder, one per line.
 */
package album.core.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.Formatter;

import album.core.StringIds;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/** The facts of an album file: name, size, date and place. type 1 is a photo, else a video. */
public class FileActionDialog {

    private final AlertDialog dialog;

    public FileActionDialog(Context context, int type, File file) {
        // A missing file has length 0 and lastModified 0, so the dialog would show zero bytes and
        // the epoch date.
        String info = file.getName() + "\n" + Formatter.formatFileSize(context, file.length()) + "\n"
                + DateFormat.getDateTimeInstance().format(new Date(file.lastModified())) + "\n" + file.getParent();
        dialog = new AlertDialog.Builder(context)
                .setTitle(type == 1 ? StringIds.PHOTO : StringIds.VIDEO)
                .setMessage(info)
                .setPositiveButton(StringIds.CONFIRM, null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
