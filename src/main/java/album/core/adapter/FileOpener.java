/*
 * Asks the system to show a local file in another app by building a view intent from ShareHelper's
 * content URI and MIME type, then starting it through a chooser that grants read access.
 */
package album.core.adapter;

import android.content.Context;
import android.content.Intent;

import album.core.util.ShareHelper;

import java.io.File;

/** Opens a local file in another app (a player for videos) through the app's file provider. */
public class FileOpener {

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ShareHelper.uriFor(context, file), ShareHelper.mimeType(file));
        ShareHelper.start(context, intent);
    }
}
