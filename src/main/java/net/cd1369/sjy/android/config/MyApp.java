/*
 * Holds the running Application in a static field and lazily builds one shared WeChat API from it.
 * onCreate must run before getWeChatApi, since the factory call reads context. initThree puts off
 * WeChat registration and ad setup until it is first called, and the isInitThree flag makes later
 * calls return at once.
 */
package net.cd1369.sjy.android.config;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.cd1369.sjy.android.util.AppId;

public class MyApp extends Application {
    public static MyApp context;

    private static IWXAPI weChatApi;

    private boolean isInitThree;

    public static MyApp getContext() {
        return context;
    }

    /**
     * The WeChat API, registered with the app's WeChat id.
     */
    public static synchronized IWXAPI getWeChatApi() {
        if (weChatApi == null) {
            // Reads the static context, which onCreate sets, so this must not run before onCreate.
            weChatApi = WXAPIFactory.createWXAPI(context, AppId.WechatID.getId(), true);
            weChatApi.registerApp(AppId.WechatID.getId());
        }
        return weChatApi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Utils.init(this);
    }

    /**
     * Starts what needs the user's consent; later calls do nothing.
     */
    public void initThree() {
        if (isInitThree) {
            return;
        }
        // The flag is set before the work, so if either call below throws, later calls still
        // return without retrying.
        isInitThree = true;
        getWeChatApi();
        ADConfigManager.INSTANCE.autoConfig();
    }
}
