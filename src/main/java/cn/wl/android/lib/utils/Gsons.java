package cn.wl.android.lib.utils;

import com.google.gson.Gson;

/**
 * The one shared Gson of the library.
 */
public final class Gsons {
    private static final Gson GSON = new Gson();

    private Gsons() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
