package net.cd1369.sjy.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import net.cd1369.sjy.android.config.MyApp
import net.cd1369.sjy.android.data.entity.WechatPayEntity

object Tools {
    /**
     * Asks WeChat to sign the user in; its answer comes to wxapi.WXEntryActivity.
     */
    fun startWechatLogin() {
        MyApp.getWeChatApi().sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
    }

    /**
     * Hands the server's order to WeChat; its answer comes to wxapi.WXPayEntryActivity.
     */
    fun startWechatPay(activity: Activity, pay: WechatPayEntity) {
        MyApp.getWeChatApi().sendReq(PayReq().apply {
            appId = AppId.WechatID.id
            partnerId = pay.partnerid
            prepayId = pay.prepayid
            nonceStr = pay.noncestr
            timeStamp = pay.timestamp
            packageValue = "Sign=WXPay"
            sign = pay.sign
        })
    }

    /**
     * True when the focus is in a text field and the touch falls outside it.
     */
    fun isShouldHideInput(view: View?, ev: MotionEvent): Boolean {
        if (view !is EditText) return false
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return !rect.contains(ev.rawX.toInt(), ev.rawY.toInt())
    }

    /**
     * Hides the keyboard; true when it was shown.
     */
    fun hideInputMethod(activity: Activity, view: View?): Boolean {
        val token = view?.windowToken ?: return false
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        return manager.hideSoftInputFromWindow(token, 0)
    }
}
