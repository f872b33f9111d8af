package cn.wl.android.lib.utils;

/**
 * Clock of the device, and the same clock corrected by the server's time.
 */
public final class Times {
    private static volatile long offset;

    private Times() {
    }

    public static long current() {
        return System.currentTimeMillis();
    }

    public static long currentOffset() {
        return current() + offset;
    }

    /**
     * Takes the server time of an answer; 0 means the answer carried none.
     */
    public static void syncServerTime(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - current();
        }
    }
}
