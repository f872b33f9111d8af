/*
 * Receives WeChat's callbacks through the shared API. Both a fresh launch and a relaunch of the
 * running activity pass their intent to handleIntent, which calls back into onResp. A successful
 * sign-in response posts its code on EventBus, and every response finishes the activity, so it
 * never stays on screen.
 */
package net.cd1369.sjy.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import net.cd1369.sjy.android.config.MyApp
import net.cd1369.sjy.android.event.WechatLoginEvent
import org.greenrobot.eventbus.EventBus

/**
 * Takes WeChat's sign-in answer and hands its code to the login screen.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApp.getWeChatApi().handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest launch.
        setIntent(intent)
        MyApp.getWeChatApi().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // Cancelled or failed sign-ins and responses other than sign-in post nothing, so listeners
        // get no event for them.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(WechatLoginEvent(resp.code))
        }
        finish()
    }
}
