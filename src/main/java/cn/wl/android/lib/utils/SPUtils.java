/*
 * Wraps AndroidUtilCode's SPUtils for one named store; getInstance makes a new wrapper on each
 * call around the library's instance for that name, and every method passes straight through.
 */
package cn.wl.android.lib.utils;

/**
 * A named SharedPreferences store, handed on to AndroidUtilCode's SPUtils.
 */
public final class SPUtils {
    private final com.blankj.utilcode.util.SPUtils sp;

    private SPUtils(com.blankj.utilcode.util.SPUtils sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance(String name) {
        return new SPUtils(com.blankj.utilcode.util.SPUtils.getInstance(name));
    }

    public void put(String key, String value) {
        sp.put(key, value);
    }

    public void put(String key, int value) {
        sp.put(key, value);
    }

    public void put(String key, long value) {
        sp.put(key, value);
    }

    public void put(String key, boolean value) {
        sp.put(key, value);
    }

    /**
     * With no default given, the library's own default comes back for a missing key.
     */
    public String getString(String key) {
        return sp.getString(key);
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /**
     * Removes every key of this named store only.
     */
    public void clear() {
        sp.clear();
    }
}
