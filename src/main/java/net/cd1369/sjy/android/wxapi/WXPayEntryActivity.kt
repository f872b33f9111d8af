/*
 * Handles WeChat SDK callbacks for payments: the intent that launches this activity, and any later
 * one, goes to the API object from MyApp, which calls onResp. onResp logs the response, reads a
 * prepayId from its Gson JSON form, posts it in a WechatPayEvent, then closes the activity.
 */
package net.cd1369.sjy.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import net.cd1369.sjy.android.config.MyApp
import net.cd1369.sjy.android.event.WechatPayEvent
import net.cd1369.sjy.android.util.logE

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

 
    /**
     * Set in onCreate, so onNewIntent depends on onCreate having run first.
     */
    private lateinit var weChatApi: IWXAPI
 
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
 
         weChatApi = MyApp.getWeChatApi()
        weChatApi.handleIntent(intent, this)
    }
 
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the newest intent.
        setIntent(intent)
        weChatApi.handleIntent(intent, this)
    }
 
    override fun onReq(req: BaseReq) {
 
    }
 
    override fun onResp(resp: BaseResp?) {
        resp?.errCode.logE("微信支付回调errCode")

        val json = Gson().toJson(resp)
        val jsonObject = JsonParser().parse(json).takeIf { it.isJsonObject }?.asJsonObject
        // Gson names the JSON keys after the response's fields; if that field or resp is missing,
        // orderId falls back to an empty string.
        val orderId = jsonObject?.get("prepayId")?.asString.orEmpty()
        jsonObject.toString().logE("微信支付回调json")

        resp?.let { baseResp ->
            // only pay responses are forwarded to the order screen
            if (baseResp.type==ConstantsAPI.COMMAND_PAY_BY_WX) {
                EventBus.getDefault().post(WechatPayEvent(orderId))
            }

        }
        // Runs after every response, whatever its type.
        onBackPressed()
    }

}
