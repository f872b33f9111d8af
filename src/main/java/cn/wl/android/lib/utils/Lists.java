/*
 * True for a null or empty collection.
 */
package cn.wl.android.lib.utils;

import java.util.Collection;

public final class Lists {
    private Lists() {
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
