package cn.wl.android.lib.miss;

/**
 * A failed request: the server's code and message.
 */
public class BaseMiss extends RuntimeException {
    private final int code;

    public BaseMiss(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
