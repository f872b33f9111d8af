/*
 * Tests the free and paid lists on the VR tab of HomeActivity. tab() resets user, data and HTTP
 * config, opens the VR tab, selects the chosen page and waits until its RecyclerView has rows. It
 * keeps the controller in home so tearDown can pause, stop and destroy it. pull() drags the
 * refresh layout to start a refresh and waits for it to end, and rows() reads the adapter's data.
 * paidVipCheck logs in straight through the API and expects a locally stored VIP type to be
 * dropped until a paid order exists on the backend.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.data.core.HttpConfig
import cn.wl.android.lib.utils.Times
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.AttractionEntity
import net.cd1369.sjy.android.lastToast
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.ui.activity.HomeActivity
import net.cd1369.sjy.android.ui.activity.LoginActivity
import net.cd1369.sjy.android.ui.activity.VipActivity
import net.cd1369.sjy.android.ui.activity.WebVRActivity
import net.cd1369.sjy.android.ui.activity.await
import net.cd1369.sjy.android.ui.adapter.VRAttractionAdapter
import net.cd1369.sjy.android.waitUntil
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class VRListTest {
    private var home: ActivityController<HomeActivity>? = null

    @After
    fun tearDown() {
        home?.pause()?.stop()?.destroy()
    }

    /** Home's VR tab, then the page at tab (0 free, 1 paid) once its rows are in. */
    private fun tab(tab: Int): Fragment {
        UserConfig.get().clear()
        DataConfig.get().clear()
        HttpConfig.reset()
        // Evaluated only so the backend is set up before the activity starts loading.
        Backend.server
        val a = Robolectric.buildActivity(HomeActivity::class.java).setup().also { home = it }.get()
        a.findViewById<View>(R.id.item_vr).performClick()
        var vr: VRFragment? = null
        // Finds the VR fragment once it has a view and captures it in vr through the also block.
        waitUntil { a.supportFragmentManager.fragments.find { it is VRFragment && it.view != null }?.also { vr = it as VRFragment } != null }
        vr!!.requireView().findViewById<View>(if (tab == 0) R.id.layout_free else R.id.layout_paid).performClick()
        var page: Fragment? = null
        waitUntil {
            // The page also needs at least one laid-out row before tab() returns.
            page = vr!!.childFragmentManager.fragments.find { (if (tab == 0) it is VRFreeFragment else it is VRPaidFragment) && it.view != null }
            page != null && rv(page!!).childCount > 0
        }
        assertTrue(vr!!.requireView().findViewById<View>(if (tab == 0) R.id.layout_free else R.id.layout_paid).isSelected)
        assertFalse(vr!!.requireView().findViewById<View>(if (tab == 0) R.id.layout_paid else R.id.layout_free).isSelected)
        return page!!
    }

    private fun rv(f: Fragment) = f.requireView().findViewById<RecyclerView>(R.id.rv_content)
    private fun rows(f: Fragment) = (rv(f).adapter as VRAttractionAdapter).data

    private fun pull(f: Fragment) {
        val l = f.requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
        val t = SystemClock.uptimeMillis()
        // DOWN at 10, MOVE to 40 and then 150, UP at 150: a 140-pixel pull that must leave the
        // layout refreshing.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f)
            .forEach { (act, y) -> l.dispatchTouchEvent(MotionEvent.obtain(t, t, act, 50f, y, 0)) }
        assertTrue(l.isRefreshing)
        waitUntil { !l.isRefreshing }
    }

    private fun tap(f: Fragment) = rv(f).findViewHolderForAdapterPosition(0)!!.itemView.performClick()

    @Test
    fun freeList() {
        val f = tab(0)
        assertEquals(2, (rv(f).layoutManager as GridLayoutManager).spanCount)
        // Four rows before and after the refresh, so a refresh replaces the data and does not
        // append to it.
        assertEquals(4, rows(f).size)
        pull(f)
        assertEquals(4, rows(f).size)
        tap(f)
        val i = startedIntent(WebVRActivity::class.java)
        assertEquals(rows(f)[0].name, i.getStringExtra("title"))
        assertEquals(rows(f)[0].vrPath, i.getStringExtra("url"))
        assertFalse(i.getBooleanExtra("isPay", true))
        // a spot with no pictures still gets its row
        (rv(f).adapter as VRAttractionAdapter).setNewData(mutableListOf(Gson().fromJson("{\"name\":\"无图\"}", AttractionEntity::class.java)))
        // Gson leaves every other field at its default, so the row must still bind and show the
        // name alone.
        waitUntil { rv(f).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.text_name)?.text == "无图" }
    }

    @Test
    fun paidList() {
        val f = tab(1)
        assertEquals(2, (rv(f).layoutManager as GridLayoutManager).spanCount)
        // The paid page holds ten spots, and a refresh keeps the count at ten.
        assertEquals(10, rows(f).size)
        pull(f)
        assertEquals(10, rows(f).size)
    }

    @Test
    fun paidVipCheck() {
        val f = tab(1)
        // Logged out, the tap opens login and shows the login toast.
        tap(f)
        startedIntent(LoginActivity::class.java)
        assertEquals("请先登录", lastToast())

        // Builds an 11-digit number starting with 13 from a random 9-digit tail, then logs in with
        // the code the test backend recorded for it.
        val phone = "13" + (100_000_000..999_999_999).random()
        val rnd = MyApi.user().obtainSendCode(phone, "0").await()
        val t = MyApi.user().obtainPhoneLogin(phone, Backend.server.lastCode(phone), rnd).await()
        HttpConfig.saveToken(t.authorization)
        UserConfig.get().loginStatus = true
        // The user claims a VIP type that is valid for a day. The tap must still open the VIP
        // screen, and afterwards the stored type is null and the expiry is not in the future.
        UserConfig.get().user = t.userInfo.copy(vipType = "100001", vipOverTime = Times.current() + 86_400_000)
        tap(f)
        startedIntent(VipActivity::class.java)
        assertEquals("您当前还不是会员", lastToast())
        assertNull(UserConfig.get().user.vipType)
        assertTrue(UserConfig.get().user.vipOverTime!! <= Times.current())

        // Creates an order with 1800 and type 100001, marks it paid and queries its result. After
        // that the tap opens the viewer with isPay true.
        val order = MyApi.user().obtainCreateWechatOrder(1800, "100001").await()
        Backend.server.markPaid(order.outTradeNo)
        MyApi.user().obtainGetWechatResult(order.outTradeNo).await()
        tap(f)
        val i = startedIntent(WebVRActivity::class.java)
        assertEquals(rows(f)[0].vrPath, i.getStringExtra("url"))
        assertTrue(i.getBooleanExtra("isPay", false))
    }
}
