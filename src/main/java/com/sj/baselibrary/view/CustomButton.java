/*
 * Makes a programmatic callOnClick do nothing and return false while the button is disabled,
 * instead of running the click listener.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomButton extends com.valdelix.baselibrary.widgets.CustomButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean callOnClick() {
        if (isEnabled()) {
            return super.callOnClick();
        }
        return false;
    }
}
