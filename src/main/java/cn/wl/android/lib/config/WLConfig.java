package cn.wl.android.lib.config;

import android.content.pm.ApplicationInfo;

import com.blankj.utilcode.util.Utils;

/**
 * Library-wide settings.
 */
public final class WLConfig {
    private WLConfig() {
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebug() {
        return (Utils.getApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
