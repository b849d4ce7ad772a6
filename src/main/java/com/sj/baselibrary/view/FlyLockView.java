/*
 * A plain View subclass that adds no drawing, layout or touch handling to View's own.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.View;

/**
 * The flight screen's lock overlay; FlightActivity only holds one and never shows it.
 */
public class FlyLockView extends View {

    public FlyLockView(Context context) {
        super(context);
    }
}
