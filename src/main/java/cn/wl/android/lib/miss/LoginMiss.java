package cn.wl.android.lib.miss;

/**
 * The server no longer knows the login; also posted on the EventBus so the app can sign in again.
 */
public class LoginMiss extends BaseMiss {
    public LoginMiss(int code, String msg) {
        super(code, msg);
    }
}
