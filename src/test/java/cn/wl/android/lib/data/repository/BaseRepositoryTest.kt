/*
 * Runs three API calls against the test Backend and checks how their results are mapped. The ad
 * config call succeeds with its plaque id. The send-code call fails with a BaseMiss that carries
 * code 400 and the server's message and is not a LoginMiss. The VIP check fails with a LoginMiss
 * of code 401, and that same object is also posted on EventBus, where Listener catches it. Last,
 * LoginActivity is driven with the same bad phone number, and the 400 message is expected as a
 * toast.
 */
package cn.wl.android.lib.data.repository

import android.view.View
import android.widget.EditText
import cn.wl.android.lib.data.core.HttpConfig
import cn.wl.android.lib.miss.BaseMiss
import cn.wl.android.lib.miss.LoginMiss
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.ADConfig
import net.cd1369.sjy.android.lastToast
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.ui.activity.LoginActivity
import net.cd1369.sjy.android.waitUntil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseRepositoryTest {
    class Listener {
        var miss: LoginMiss? = null

        @Subscribe
        fun on(m: LoginMiss) { miss = m }
    }

    @Test
    fun rebaseSuccessErrorAndLoginGone() {
        // Reading the property creates the test server before anything else runs.
        Backend.server
        HttpConfig.reset()
        // Clears stored login data so the results do not depend on a user saved by an earlier
        // test.
        UserConfig.get().clear()
        // Registered before the calls are made, so the posted LoginMiss cannot arrive before a
        // listener exists.
        val l = Listener().also { EventBus.getDefault().register(it) }
        var ok: ADConfig? = null
        var err: Throwable? = null
        var gone: Throwable? = null
        MyApi.common.obtainADConfig().subscribe { ok = it }
        MyApi.user().obtainSendCode("1234567890a", "0").subscribe({}, { err = it })
        MyApi.user().obtainCheckVip().subscribe({}, { gone = it })
        // Waits for all three callbacks before any checks run.
        waitUntil { ok != null && err != null && gone != null }
        EventBus.getDefault().unregister(l)
        assertEquals("10017105", ok!!.plaqueId)
        assertFalse(err is LoginMiss)
        assertEquals(400, (err as BaseMiss).code)
        assertEquals("手机号格式错误", err!!.message)
        // assertSame shows that the error handed to the subscriber is the very object posted on
        // EventBus.
        assertSame(gone, l.miss)
        assertEquals(401, l.miss!!.code)
        assertEquals("登录已失效", l.miss!!.message)

        LoginActivity.start(app)
        val c = Robolectric.buildActivity(LoginActivity::class.java, startedIntent(LoginActivity::class.java)).setup()
        val login = c.get()
        login.findViewById<EditText>(R.id.edit_phone).setText("1234567890a")
        // Tapping the code button with this phone number sends the same request, and the failure
        // message must reach the user as a toast.
        login.findViewById<View>(R.id.text_count).performClick()
        waitUntil { lastToast() == "手机号格式错误" }
        c.destroy()
    }
}
