package cn.wl.android.lib.core;

/**
 * An envelope whose payload is one page of a list.
 */
public class WLPage<T> extends WLData<Page<T>> {
}
