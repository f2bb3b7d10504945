/*
 * Tints a toolbar's navigation and overflow icons with one colour and skips whichever is absent;
 * SRC_ATOP keeps each icon's shape and replaces its colour.
 */
package com.zenvalin.magazine.utils.helper;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;

/**
 * Tints a toolbar's icons.
 */
public class ToolbarHelper {

    public static void colorizeToolbar(Toolbar toolbar, int color, Activity activity) {
        for (Drawable icon : new Drawable[] {toolbar.getNavigationIcon(), toolbar.getOverflowIcon()}) {
            if (icon != null) {
                // mutate gives this toolbar its own drawable state, so the tint does not spread to
                // other views that share the icon.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
