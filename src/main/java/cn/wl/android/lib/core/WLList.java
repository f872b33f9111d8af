package cn.wl.android.lib.core;

import java.util.List;

/**
 * An envelope whose payload is a list.
 */
public class WLList<T> extends WLData<List<T>> {
}
