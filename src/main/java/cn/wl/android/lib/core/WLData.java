/*
 * Carries the server's answer envelope behind IDataSource; an answer counts as a success only when
 * its code is exactly 200, whatever its data, msg or time hold.
 */
package cn.wl.android.lib.core;

/**
 * The server's answer envelope: {code, msg, data, time}.
 */
public class WLData<T> implements IDataSource<T> {
    public static final int CODE_SUCCESS = 200;
    /**
     * BaseRepository turns this code into a LoginMiss posted on the EventBus.
     */
    public static final int CODE_LOGIN_GONE = 401;

    private int code;
    private String msg;
    private T data;
    private long time;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public T getData() {
        return data;
    }

    @Override
    public String getMsg() {
        return msg;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }
}
