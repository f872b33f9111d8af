/*
 * Gives the app's external pictures folder, or an internal one when external storage is
 * unavailable, as a path ending in a separator.
 */
package cn.wl.android.lib.utils;

import android.os.Environment;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public final class DirHelper {
    private DirHelper() {
    }

    /**
     * The app's picture folder, made when missing, ending with a slash.
     */
    public static String getImageDir() {
        File dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(Utils.getApp().getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
