/*
 * Login screen with two routes, phone number plus SMS code and WeChat, and both require the
 * agreement checkbox to be ticked. Sending a code checks the phone, calls obtainSendCode, keeps
 * the returned value in rnd and starts a countdown on the send label. Phone login then sends the
 * phone, the code and rnd. WeChat login is started through Tools, and its code comes back as a
 * WechatLoginEvent that leads to tryWechatLogin. Both routes store the same login state, post
 * LoginEvent and close the screen.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View

import cn.wl.android.lib.data.core.HttpConfig
import cn.wl.android.lib.ui.BaseActivity
import cn.wl.android.lib.utils.SpanUtils
import cn.wl.android.lib.utils.Toasts

import com.blankj.utilcode.util.ColorUtils
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDProfile

import kotlinx.android.synthetic.main.activity_login.*

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.LoginEvent
import net.cd1369.sjy.android.event.WechatLoginEvent
import net.cd1369.sjy.android.util.AdManager
import net.cd1369.sjy.android.util.Tools
import net.cd1369.sjy.android.util.WebDoc
import net.cd1369.sjy.android.util.doClick

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity : BaseActivity() {

    override fun getLayoutResource(): Any = R.layout.activity_login

    /**
     * Holds the value returned by the last successful send-code call and is passed to
     * obtainPhoneLogin; each new send overwrites it.
     */
    private var rnd: String = ""

    override fun initViewCreated(savedInstanceState: Bundle?) {
        // Registration lets the WechatLoginEvent subscriber at the end of this class receive
        // results.
        eventBus.register(this@LoginActivity)
        // This exact text also acts as state: isSendAvailable compares the label against it, so
        // any change must also be made in tryCountDown and isSendAvailable.
        text_count.text = "获取验证码"
        // Without LinkMovementMethod the ClickableSpans below would not receive taps.
        text_check.movementMethod = LinkMovementMethod.getInstance()
        text_check.text = SpanUtils.getBuilder("我已阅读并同意")
            .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
            .append("《用户协议》")
            .setForegroundColor(ColorUtils.getColor(R.color.colorBlue))
            .setClickSpan(object : ClickableSpan() {
                // Removes the underline and makes the link and background tints transparent.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.bgColor = ColorUtils.getColor(R.color.transparent)
                    ds.linkColor = ColorUtils.getColor(R.color.transparent)
                }

                override fun onClick(widget: View) {
                    WebDocActivity.start(mActivity, WebDoc.SERVICE.code)
                }
            })
            .append("和")
            .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
            .append("《隐私政策》")
            .setForegroundColor(ColorUtils.getColor(R.color.colorBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.bgColor = ColorUtils.getColor(R.color.transparent)
                    ds.linkColor = ColorUtils.getColor(R.color.transparent)
                }

                override fun onClick(widget: View) {
                    WebDocActivity.start(mActivity, WebDoc.PRIVACY.code)
                }
            })
            .create()
        // INVISIBLE keeps the button's layout space; the watcher below shows it only while the
        // phone field holds text.
        image_clear.visibility = View.INVISIBLE
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                image_clear.visibility = if (edit_phone.text.toString().isEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })
        AdManager.ignoreAD(this@LoginActivity)
        image_close.doClick { onBackPressed() }
        image_clear.doClick { if (edit_phone.text.toString().isNotEmpty()) edit_phone.setText("") }
        text_count.doClick { trySendCode() }
        // Both login buttons check image_check's selected state, which only the toggle below
        // changes.
        layout_login.doClick { if (image_check.isSelected) tryPhoneLogin() else Toasts.show("请先阅读并同意《用户协议》和《隐私政策》") }
        layout_wechat.doClick { if (image_check.isSelected) Tools.startWechatLogin() else Toasts.show("请先阅读并同意《用户协议》和《隐私政策》") }
        image_check.doClick { image_check.isSelected = !image_check.isSelected }
    }


    private fun trySendCode() {
        // The phone is checked first, so a bad number still shows a toast during a countdown,
        // while a repeat tap during the countdown is silently ignored.
        if (isPhoneAvailable() && isSendAvailable()) {
            showLoadingAlert("发送验证码...")

            MyApi.user().obtainSendCode(edit_phone.text.toString().trim(),"0").bindDefaultSub {
                Toasts.show("验证码发送成功")
                // rnd must be stored before any login attempt uses it.
                rnd = it
                tryCountDown()
            }
        }
    }

    private fun tryPhoneLogin() {
        // rnd is not checked here, so a login can be sent before any code was requested.
        if (isPhoneAvailable() && isCodeAvailable()) {
            showLoadingAlert("正在登录...")
            MyApi.user().obtainPhoneLogin(edit_phone.text.toString().trim(),edit_code.text.toString().trim(),rnd).bindDefaultSub {
                // Login status, token and user are saved before LoginEvent is posted, so
                // subscribers see the new state; the screen finishes last.
                UserConfig.get().loginStatus = true
                HttpConfig.saveToken(it.authorization)
                UserConfig.get().user = it.userInfo
                eventBus.post(LoginEvent())
                TCAgent.onLogin(it.userInfo.id, TDProfile.ProfileType.REGISTERED, it.userInfo.phone)
                mActivity.finish()
            }
        }
    }

    /**
     * There is no agreement check here because it happens before the WeChat login is started.
     */
    private fun tryWechatLogin(code: String) {
        showLoadingAlert("正在登录...")
        MyApi.user().obtainWechatLogin(code).bindDefaultSub {
            UserConfig.get().loginStatus = true
            HttpConfig.saveToken(it.authorization)
            UserConfig.get().user = it.userInfo
            eventBus.post(LoginEvent())
            TCAgent.onLogin(it.userInfo.id, TDProfile.ProfileType.WEIXIN, it.userInfo.nickName)
            mActivity.finish()
        }
    }

    private fun tryCountDown() {
        // Each tick shows the value as, e.g., "42s". At 0 or below the idle label returns, and
        // isSendAvailable then allows sending again.
        countdown(60) {
            text_count.text = "${it}s"
            if (it <= 0) {
                text_count.text = "获取验证码"
            }
        }
    }

    /**
     * Examples: "12345678901" passes (11 chars, starts with 1); "2345678901" fails the prefix
     * test; "1234567890" fails the length test. Non-digit characters are not checked.
     */
    private fun isPhoneAvailable(): Boolean {
        val phone = edit_phone.text.toString().trim()
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return false
        }
        if (phone[0].toString() != "1") {
            Toasts.show("请输入正确的手机号")
            return false
        }
        if (phone.length != 11) {
            Toasts.show("请输入正确的手机号")
            return false
        }
        return true
    }

    private fun isSendAvailable(): Boolean {
        // The countdown state is read from the label text instead of a flag.
        if (text_count.text.toString() != "获取验证码") return false
        return true
    }

    private fun isCodeAvailable(): Boolean {
        val code = edit_code.text.toString().trim()
        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return false
        }
        // Exactly 6 characters are required, and they are not checked to be digits.
        if (code.length != 6) {
            Toasts.show("请输入正确的验证码")
            return false
        }
        return true
    }

    /**
     * 点击空白区域关闭软键盘
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // If the touch is outside the focused input and the keyboard is hidden, true is returned
        // and the event goes no further, so that first tap does not reach other views.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (Tools.isShouldHideInput(view, ev))
                if (Tools.hideInputMethod(this, view))
                    return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * MAIN thread mode is needed because the handler shows a dialog and later finishes the
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: WechatLoginEvent) {
        tryWechatLogin(event.code)
    }

    companion object {
        fun start(context: Context?) {
            Intent(context, LoginActivity::class.java).apply {
                // NEW_TASK allows starting from a non-Activity context; a null context throws at
                // the !! below.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context!!.startActivity(this)
            }
        }
    }
}
