package cn.wl.android.lib.core;

/**
 * Marks a server answer that may carry no payload.
 */
public interface IDataEmpty {
}
