/*
 * A plain Dialog that uses the shared message layout, titled with the warning string and filled
 * with the fence message; it keeps no state.
 */
package com.sj.baselibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.maginon.maginonairgps.R;

/**
 * Tells that the drone has reached its flight fence.
 */
public class FenceDialog extends Dialog {

    public FenceDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_message);
        setTitle(R.string.warning);
        ((TextView) findViewById(R.id.dialog_message)).setText(R.string.fence_message);
    }
}
