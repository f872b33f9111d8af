/*
 * Shows a short toast through AndroidUtilCode's ToastUtils.
 */
package cn.wl.android.lib.utils;

import com.blankj.utilcode.util.ToastUtils;

public final class Toasts {
    private Toasts() {
    }

    public static void show(String msg) {
        ToastUtils.showShort(msg);
    }
}
