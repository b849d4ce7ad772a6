/*
 * share and shareFiles build send intents for one or many content URIs. start grants read access
 * and launches them through a chooser, and mimeType guesses a type from the extension.
 */
package album.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.valdelix.baselibrary.utils.VsFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Hands album files to other apps as content URIs of the app's VsFileProvider. */
public class ShareHelper {

    public static void share(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(context, file));
        start(context, intent);
    }

    public static void shareFiles(Context context, List<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (File file : files) {
            uris.add(uriFor(context, file));
            String fileType = mimeType(file);
            type = type == null || type.equals(fileType) ? fileType : "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(type);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        start(context, intent);
    }

    public static Uri uriFor(Context context, File file) {
        return VsFileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static String mimeType(File file) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        return type != null ? type : "*/*";
    }

    public static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // NEW_TASK lets callers pass a context that isn't an activity, such as the application
        // context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
