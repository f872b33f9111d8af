// Stand-in for the Advance ad SDK's entry: records the init call.
package com.advance;

import android.content.Context;

public final class AdvanceSDK {

    private static volatile boolean sInited;
    private static volatile String sAppId;

    private AdvanceSDK() {
    }

    public static void initSDK(Context context, String appId, boolean debug) {
        sAppId = appId;
        sInited = true;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static String getAppId() {
        return sAppId;
    }
}
