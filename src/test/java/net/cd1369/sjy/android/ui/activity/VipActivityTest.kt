/*
 * Drives the VIP purchase screen under Robolectric against the in-process test backend. Each test
 * opens the screen through open(), then picks plan and payment rows and presses pay. pay() clears
 * the toast shadow, taps the pay button and returns the next toast, so each payment outcome is
 * read as a toast message. PayTask's static answer and callback are set per test, and end() resets
 * both so a paid answer cannot leak into the next test. Success is judged by the stored user's VIP
 * state and by how many PaySuccessEvent posts were collected.
 */
package net.cd1369.sjy.android.ui.activity

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayResp
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.PaySuccessEvent
import net.cd1369.sjy.android.lastToast
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.ui.dialog.QuitVipDialog
import net.cd1369.sjy.android.util.VipIntroduce
import net.cd1369.sjy.android.waitUntil
import net.cd1369.sjy.android.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    @After
    fun end() {
        PayTask.setAnswerPaid(false)
        PayTask.setOnPaid(null)
    }

    /**
     * Order matters here. fresh() and the optional login run first, and the VIP list is fetched
     * and stored in DataConfig before setup, so the activity's lists are already filled when it is
     * created.
     */
    private fun open(login: Boolean = true) = run {
        fresh()
        if (login) phoneLogin()
        DataConfig.get().vipList = MyApi.user().obtainVip().await()
        Robolectric.buildActivity(VipActivity::class.java).setup()
    }

    private fun VipActivity.rv(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Idles the main looper first so pending adapter layout runs. Without that the view holder at
     * position i can be null and the !! throws.
     */
    private fun VipActivity.item(id: Int, i: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return rv(id).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Resetting the toast shadow first makes the wait end only on a toast raised by this click,
     * not on a leftover one.
     */
    private fun VipActivity.pay(): String? {
        ShadowToast.reset()
        click(R.id.text_pay)
        waitUntil { lastToast() != null }
        return lastToast()
    }

    /**
     * Reads the private orderWechatPay field by reflection. wechatPay polls it until the order
     * request has stored a value.
     */
    private fun VipActivity.order() =
        VipActivity::class.java.getDeclaredField("orderWechatPay").run { isAccessible = true; get(this@order) as String }

    private fun QuitVipDialog.tap(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun buyVip() {
        val c = open()
        val a = c.get()
        val user = UserConfig.get().user
        // Expected counts are one perk row per VipIntroduce value, one SVIP plan, three VIP plans
        // and two payment methods.
        assertEquals(listOf(VipIntroduce.values().size, 1, 3, 2),
            listOf(R.id.rv_enjoy, R.id.rv_svip, R.id.rv_vip, R.id.rv_pay).map { a.rv(it).adapter!!.itemCount })
        assertTrue(a.item(R.id.rv_svip, 0).isSelected)
        a.item(R.id.rv_vip, 0).performClick()
        assertFalse(a.item(R.id.rv_svip, 0).isSelected)
        assertTrue(a.item(R.id.rv_vip, 0).isSelected)
        // Picks the second payment row, the one alipayPay also uses. PayTask answers unpaid by
        // default, so the cancelled toast is expected and the stored user must not change.
        a.item(R.id.rv_pay, 1).performClick()
        assertEquals("支付已取消", a.pay())
        assertEquals(user, UserConfig.get().user)
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        (a.supportFragmentManager.findFragmentByTag("quitVip") as QuitVipDialog).tap(R.id.text_confirm)
        assertFalse(a.isFinishing)
        a.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        (a.supportFragmentManager.findFragmentByTag("quitVip") as QuitVipDialog).tap(R.id.image_close)
        assertTrue(a.isFinishing)
        c.destroy()
    }

    @Test
    fun payChecks() {
        val c = open(login = false)
        val a = c.get()
        // The checks run in this order: not logged in, then no plan selected, then already a
        // permanent member. Clicking the preselected SVIP row deselects it, which produces the
        // second message.
        assertEquals("请先登录", a.pay())
        startedIntent(LoginActivity::class.java)
        a.item(R.id.rv_svip, 0).performClick()
        assertEquals("请选择一种VIP", a.pay())
        phoneLogin()
        // With vipType set to 100000, pressing pay must stop at the permanent-member message.
        UserConfig.get().user = UserConfig.get().user.copy(vipType = "100000")
        a.item(R.id.rv_vip, 2).performClick()
        assertEquals("您已经是永久会员", a.pay())
        c.destroy()
    }

    @Test
    fun wechatPay() {
        val c = open()
        val a = c.get()
        val g = got()
        val user = UserConfig.get().user
        a.click(R.id.text_pay)
        // The order field is filled asynchronously by the order request, so the WeChat response is
        // sent only after an order exists.
        waitUntil { a.order().isNotEmpty() }
        ShadowToast.reset()
        wxAnswer(PayResp().apply { prepayId = "wx1" }, WXPayEntryActivity::class.java)
        waitUntil { lastToast() != null }
        assertEquals("订单未支付", lastToast())
        assertEquals(user, UserConfig.get().user)
        // The order is marked paid on the test backend, and the pause-to-resume cycle below must
        // then produce the success toast and an SVIP user.
        Backend.server.markPaid(a.order())
        ShadowToast.reset()
        // back from WeChat
        c.pause().stop().restart().start().resume()
        waitUntil { lastToast() != null }
        assertEquals("支付成功", lastToast())
        assertTrue(UserConfig.get().user.isSVip())
        // Exactly one PaySuccessEvent must appear among the events gathered since got().
        assertEquals(1, g.off().count { it is PaySuccessEvent })
        c.destroy()
    }

    @Test
    fun alipayPay() {
        val c = open()
        val a = c.get()
        val g = got()
        val user = UserConfig.get().user
        a.item(R.id.rv_pay, 1).performClick()
        PayTask.setAnswerPaid(true)
        assertEquals("订单未支付", a.pay())
        assertEquals(user, UserConfig.get().user)
        // The callback receives the order string. The text between the first '=' and the following
        // '&' is taken as the order number and marked paid, so the second attempt succeeds.
        PayTask.setOnPaid { Backend.server.markPaid(it.substringAfter("=").substringBefore("&")) }
        a.item(R.id.rv_vip, 0).performClick()
        assertEquals("支付成功", a.pay())
        // Choosing the first VIP row must leave the stored user a VIP with vipType 100001.
        UserConfig.get().user.run { assertTrue(isVip() && vipType == "100001") }
        assertEquals(1, g.off().count { it is PaySuccessEvent })
        c.destroy()
    }
}
