package cn.wl.android.lib.data.core;

import cn.wl.android.lib.utils.SPUtils;

/**
 * Where the server is and the token that signs each request.
 */
public final class HttpConfig {
    /**
     * System property naming the server's base URL for a run; this machine by default.
     */
    public static final String KEY_BASE_URL = "sjy.server.url";
    public static final String HEADER_TOKEN = "authorization";

    private static final String KEY_TOKEN = "token";

    private HttpConfig() {
    }

    public static String getBaseUrl() {
        return System.getProperty(KEY_BASE_URL, "http://localhost:8080");
    }

    public static void saveToken(String token) {
        store().put(KEY_TOKEN, token);
    }

    public static String getToken() {
        return store().getString(KEY_TOKEN, "");
    }

    public static void reset() {
        store().clear();
    }

    private static SPUtils store() {
        return SPUtils.getInstance("http_config");
    }
}
