/*
 * Has only the XML constructor, so the button is inflated from layouts.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * The app's image button: dims while pressed or disabled, so its state shows without a state list.
 */
public class CustomButton extends AppCompatImageButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Disabled wins over pressed: a disabled button stays at 0.4 even while touched. Otherwise
        // it is 0.6 while pressed and 1 at rest.
        setAlpha(!isEnabled() ? 0.4f : isPressed() ? 0.6f : 1f);
    }
}
