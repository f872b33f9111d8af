/*
 * Tests the login screen and holds helpers other tests reuse: view shortcuts on Activity, toastOf,
 * Got for catching login and pay events, wxAnswer for delivering a WeChat reply, mainOnLooperClock
 * and phoneLogin. phoneLogin ticks the agreement, has the backend send a code, reads that code
 * back from the server, logs in and waits for the screen to finish, then destroys it. The tests
 * cover phone login storing the user and the analytics account, WeChat login through
 * WXEntryActivity, the input checks with their toasts, and the 60 s code countdown timed by the
 * looper clock.
 */
package net.cd1369.sjy.android.ui.activity

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.wl.android.lib.data.core.HttpConfig
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDProfile.ProfileType
import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import java.time.Duration
import java.util.concurrent.TimeUnit
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.LoginEvent
import net.cd1369.sjy.android.event.PaySuccessEvent
import net.cd1369.sjy.android.event.WechatPayEvent
import net.cd1369.sjy.android.launchStarted
import net.cd1369.sjy.android.lastToast
import net.cd1369.sjy.android.waitUntil
import net.cd1369.sjy.android.wxapi.WXEntryActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

internal fun Activity.click(id: Int) = findViewById<View>(id).performClick()
internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
internal fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
/**
 * Eleven digits, 139 then eight random ones, so repeated logins make new users.
 */
internal fun newPhone() = "139" + (10000000..99999999).random()

/** The toast that block shows, or null. */
internal fun toastOf(block: () -> Unit): String? {
    // Reset first so a toast from before block cannot be returned.
    ShadowToast.reset()
    block()
    // Runs posted work so toasts shown later by block still count.
    shadowOf(Looper.getMainLooper()).idle()
    return lastToast()
}

/**
 * Collects every login, pay-success and WeChat-pay event posted while registered; off unregisters
 * and returns them.
 */
internal class Got {
    val events = mutableListOf<Any>()
    @Subscribe fun a(e: LoginEvent) { events += e }
    @Subscribe fun b(e: PaySuccessEvent) { events += e }
    @Subscribe fun c(e: WechatPayEvent) { events += e }
    fun off(): List<Any> = events.also { EventBus.getDefault().unregister(this) }
}

/**
 * Must be paired with off, or the instance stays registered on the default EventBus.
 */
internal fun got() = Got().also { EventBus.getDefault().register(it) }

/** WeChat's answer, through the WeChat SDK's own message channel, at the app's entry activity cls. */
internal fun <T : Activity> wxAnswer(resp: BaseResp, cls: Class<T>): T {
    // Sends the response addressed to this package and class; launchStarted then builds the entry
    // activity from the intent that send asked to start.
    MMessageActV2.send(app, MMessageActV2.Args().apply {
        targetPkgName = app.packageName
        targetClassName = cls.name
        bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
    })
    return launchStarted(cls)
}

/** s, its periods timed by the looper's clock (RxJava's own clock is the wall clock). */
internal fun mainOnLooperClock(s: Scheduler) = object : Scheduler() {
    override fun createWorker() = object : Scheduler.Worker() {
        val w = s.createWorker()
        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit) = w.schedule(run, delay, unit)
        override fun now(unit: TimeUnit) = unit.convert(SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS)
        override fun dispose() = w.dispose()
        override fun isDisposed() = w.isDisposed
    }
}

/** Sends the code on an open login screen and waits for the countdown. */
private fun LoginActivity.sendCode(phone: String): String {
    type(R.id.edit_phone, phone)
    click(R.id.text_count)
    // 60s is the countdown's first text and shows the send went through.
    waitUntil { text(R.id.text_count) == "60s" }
    // The code is read from the server's record of the last code sent to phone.
    return Backend.server.lastCode(phone)!!
}

/** Logs phone in through the login screen. */
internal fun phoneLogin(phone: String = newPhone()) {
    // The controller is kept so the activity can be destroyed once login finishes.
    val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
    c.get().run {
        // Without this tick, login only shows the agreement toast, as phoneAndCodeChecks shows.
        click(R.id.image_check)
        type(R.id.edit_code, sendCode(phone))
        click(R.id.layout_login)
        waitUntil { isFinishing }
    }
    c.destroy()
}

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val agree = "请先阅读并同意《用户协议》和《隐私政策》"

    /**
     * Removes the main-thread scheduler hook that codeCountdown sets.
     */
    @After
    fun end() = RxAndroidPlugins.reset()

    @Test
    fun phoneLoginStoresUser() {
        fresh()
        val g = got()
        val phone = newPhone()
        phoneLogin(phone)
        val user = UserConfig.get().user
        assertTrue(UserConfig.get().loginStatus)
        assertEquals(phone, user.phone)
        assertTrue(HttpConfig.getToken().isNotEmpty())
        // Analytics must get the user id, the registered profile type and the phone as name.
        assertEquals(listOf(user.id, ProfileType.REGISTERED, phone),
            listOf(TCAgent.getLastAccountId(), TCAgent.getLastProfileType(), TCAgent.getLastName()))
        // Exactly one LoginEvent was posted for one login.
        assertEquals(1, g.off().count { it is LoginEvent })
    }

    @Test
    fun wechatLogin() {
        fresh()
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val a = c.get()
        // Cleared so only this test's SDK log lines are counted.
        ShadowLog.clear()
        // With the agreement not ticked, the WeChat button only toasts.
        assertEquals(agree, toastOf { a.click(R.id.layout_wechat) })
        a.click(R.id.image_check)
        a.click(R.id.layout_wechat)
        // the SDK takes the auth request (and, without WeChat, sends nothing)
        assertEquals(1, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").count { it.msg.startsWith("sendReq") })
        val entry = wxAnswer(SendAuth.Resp().apply { code = "wx" + newPhone() }, WXEntryActivity::class.java)
        // The entry activity finishes at once after passing the reply on; the login screen
        // finishes once login completes.
        assertTrue(entry.isFinishing)
        waitUntil { a.isFinishing }
        val user = UserConfig.get().user
        assertTrue(UserConfig.get().loginStatus && HttpConfig.getToken().isNotEmpty())
        assertEquals("微信用户", user.nickName)
        assertEquals(listOf(user.id, ProfileType.WEIXIN), listOf(TCAgent.getLastAccountId(), TCAgent.getLastProfileType()))
        c.destroy()
    }

    @Test
    fun phoneAndCodeChecks() {
        fresh()
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val a = c.get()
        assertEquals(agree, toastOf { a.click(R.id.layout_login) })
        a.click(R.id.image_check)
        // An empty phone, one starting with 2 and one of ten digits are each refused by both
        // buttons with the same toast.
        for ((p, msg) in listOf("" to "请输入手机号", "23900000000" to "请输入正确的手机号",
                "1390000000" to "请输入正确的手机号")) {
            a.type(R.id.edit_phone, p)
            assertEquals(msg, toastOf { a.click(R.id.text_count) })
            assertEquals(msg, toastOf { a.click(R.id.layout_login) })
        }
        a.type(R.id.edit_phone, newPhone())
        // An empty code and a five-digit code are refused.
        for ((code, msg) in listOf("" to "请输入验证码", "12345" to "请输入正确的验证码")) {
            a.type(R.id.edit_code, code)
            assertEquals(msg, toastOf { a.click(R.id.layout_login) })
        }
        // None of the refused attempts logged in.
        assertFalse(UserConfig.get().loginStatus)
        c.destroy()
    }

    @Test
    fun codeCountdown() {
        fresh()
        // Makes the countdown's interval follow the looper clock so idleFor steps it.
        RxAndroidPlugins.setMainThreadSchedulerHandler { mainOnLooperClock(it) }
        val c = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val a = c.get()
        val phone = newPhone()
        val first = a.sendCode(phone)
        // A second tap while counting sends nothing: no dialog shows and the server's code stays
        // the same.
        a.click(R.id.text_count)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // After 59 of the 60 seconds the label reads 1s; one more second restores the starting
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals("1s", a.text(R.id.text_count))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("获取验证码", a.text(R.id.text_count))
        assertEquals(first, Backend.server.lastCode(phone))
        // a second send replaces code and rnd; the login must carry the new rnd
        a.type(R.id.edit_code, a.sendCode(phone))
        a.click(R.id.image_check)
        a.click(R.id.layout_login)
        waitUntil { a.isFinishing }
        assertEquals(phone, UserConfig.get().user.phone)
        c.destroy()
    }
}
