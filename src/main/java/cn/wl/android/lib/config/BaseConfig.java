/*
 * Keeps app settings in one named key-value store, with typed get and put methods passed straight
 * through to it. Objects and lists are stored as Gson JSON strings and parsed back on read. Each
 * read of JSON returns null both when the key holds nothing and when parsing fails, so callers
 * cannot tell the two apart.
 */
package cn.wl.android.lib.config;

import android.text.TextUtils;

import cn.wl.android.lib.utils.Gsons;
import cn.wl.android.lib.utils.SPUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BaseConfig {
  /**
   * The single store behind every accessor, chosen by name when the config is built.
   */
  protected final SPUtils sp;

  public BaseConfig(String name) {
    this.sp = SPUtils.getInstance(name);
  }

  public final void putString(String key, String value) {
    this.sp.put(key, value);
  }

  public final String getString(String key) {
    return this.sp.getString(key);
  }

  public final String getString(String key, String defValue) {
    return this.sp.getString(key, defValue);
  }

  public final void putInt(String key, int value) {
    this.sp.put(key, value);
  }

  public final void putLong(String key, long value) {
    this.sp.put(key, value);
  }

  public final int getInt(String key, int defValue) {
    return this.sp.getInt(key, defValue);
  }

  public final long getLong(String key, long defValue) {
    return this.sp.getLong(key, defValue);
  }

  public final void putBoolean(String key, boolean value) {
    this.sp.put(key, value);
  }

  public final boolean getBoolean(String key, boolean defValue) {
    return this.sp.getBoolean(key, defValue);
  }

  public final void putObject(String key, Object value) {
    // A null value writes nothing, so any earlier value under the key stays in place.
    if (value == null) {
      return;
    }
    this.sp.put(key, Gsons.getGson().toJson(value));
  }

  public final <T> T getObject(String key, Class<T> clazz) {
    String string = this.sp.getString(key, "");
    // An empty stored string is treated the same as a missing key.
    if (TextUtils.isEmpty(string)) {
      return null;
    }
    try {
      return Gsons.getGson().fromJson(string, clazz);
    } catch (Exception e) {
      // Bad JSON is only logged; the caller just gets null.
      e.printStackTrace();
      return null;
    }
  }

  public final <T> List<T> getList(String key) {
    String string = this.sp.getString(key, "");
    if (TextUtils.isEmpty(string)) {
      return null;
    }
    try {
      // T is a type variable here, so the token names no element class and Gson picks each item's
      // type from the JSON itself, which turns JSON objects into maps.
      return (List) Gsons.getGson().fromJson(string, new TypeToken<List<T>>() {
      }.getType());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * The list under key with its items parsed as clazz; null when nothing or bad JSON is stored.
   */
  public final <T> List<T> getList(String key, Class<T> clazz) {
    String string = this.sp.getString(key, "");
    if (TextUtils.isEmpty(string)) {
      return null;
    }
    try {
      // Builds List<clazz> at run time, so with clazz = User each item is parsed as a User.
      return Gsons.getGson().fromJson(string, TypeToken.getParameterized(List.class, clazz).getType());
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void clear() {
    this.sp.clear();
  }
}
