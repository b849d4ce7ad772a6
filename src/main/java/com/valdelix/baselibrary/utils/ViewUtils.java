/*
 * Thin wrappers over View calls that take many views at once and skip nulls among them. The three
 * dp methods are aliases for DensityUtils.dp2px, and show, setVisible and hide all go through
 * setViewsVisible.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.view.View;

/**
 * Null views are skipped. Hidden views are GONE, so they take no space.
 */
public class ViewUtils {

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) view.setEnabled(enabled);
    }

    public static void setEnabled(boolean enabled, View... views) {
        // The views array itself must not be null, but null entries in it are fine.
        for (View v : views) setEnabled(v, enabled);
    }

    public static void setViewsVisible(boolean visible, View... views) {
        for (View v : views) {
            if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void show(View... views) {
        setViewsVisible(true, views);
    }

    public static void setVisible(View... views) {
        setViewsVisible(true, views);
    }

    public static void hide(View... views) {
        setViewsVisible(false, views);
    }

    public static boolean isVisible(View view) {
        // INVISIBLE and GONE both count as not visible.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static boolean isShown(View view) {
        // Checks only this view's own flag, unlike View.isShown, which also checks the parent
        // views.
        return isVisible(view);
    }
}
