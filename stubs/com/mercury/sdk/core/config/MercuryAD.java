// Stand-in for the Mercury ad SDK's config: records the preload switch.
package com.mercury.sdk.core.config;

public final class MercuryAD {

    private static volatile boolean sNeedPreLoadMaterial;

    private MercuryAD() {
    }

    public static void needPreLoadMaterial(boolean need) {
        sNeedPreLoadMaterial = need;
    }

    public static boolean isNeedPreLoadMaterial() {
        return sNeedPreLoadMaterial;
    }
}
