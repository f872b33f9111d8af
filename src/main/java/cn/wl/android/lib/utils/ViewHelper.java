/*
 * Shows a view, or hides it with GONE so it takes no space.
 */
package cn.wl.android.lib.utils;

import android.view.View;

public final class ViewHelper {
    private ViewHelper() {
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
