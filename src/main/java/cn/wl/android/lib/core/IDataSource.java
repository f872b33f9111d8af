/*
 * Contract for a response exposing a code, payload, message, time and success flag.
 */
package cn.wl.android.lib.core;

public interface IDataSource<T> extends IDataEmpty {
  int getCode();

  T getData();

  String getMsg();

  long getTime();

  boolean isSuccess();
}
