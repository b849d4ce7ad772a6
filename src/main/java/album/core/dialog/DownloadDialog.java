/*
 * Shows a download's progress in a dialog that back and outside taps don't close. The caller shows
 * it, feeds percent values to setProgress, and dismisses it when the download ends.
 */
package album.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import album.core.LayoutIds;
import album.core.ViewIds;

/** Non-cancelable progress of a download from the drone, in percent. */
public class DownloadDialog {

    private final Dialog dialog;
    private final ProgressBar progressBar;
    private final TextView progressText;

    public DownloadDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.DIALOG_DOWNLOAD, null);
        progressBar = view.findViewById(ViewIds.PROGRESS);
        progressText = view.findViewById(ViewIds.LABEL);
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    }

    public void show() {
        dialog.show();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // The label shows the number as given, so 42 becomes "42%". The bar uses whatever maximum
        // the layout gives it.
        progressText.setText(progress + "%");
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
