/*
 * Tests the home screen: its three tabs and their pager, the two-press exit, the reaction to a
 * LoginMiss event, and the update dialog. Each test starts from fresh, opens HomeActivity through
 * Opened so it is destroyed afterwards, and tearDown resets the RxJava hook one test sets. The
 * update tests rest on the version the backend reports: with the default package info the dialog
 * opens with a cancel option and its confirm starts a DownloadManager request, while with
 * versionCode 2 no dialog appears.
 */
package net.cd1369.sjy.android.ui.activity

import android.app.DownloadManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import cn.wl.android.lib.data.core.HttpConfig
import cn.wl.android.lib.miss.LoginMiss
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.cd1369.sjy.android.*
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.ui.dialog.CheckUpdateDialog
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val o = Opened()
    private fun home() = o.open(HomeActivity::class.java).get()

    @Before
    fun setUp() = fresh()

    @After
    fun tearDown() {
        o.close()
        RxJavaPlugins.reset()
    }

    @Test
    fun tabsBackAndLoginMiss() {
        val h = home()
        val items = listOf(R.id.item_home, R.id.item_vr, R.id.item_mine).map { h.findViewById<View>(it) }
        assertEquals(listOf("首页", "VR全景", "我的"), items.map { it.text(R.id.text_icon) })
        assertEquals(listOf(R.drawable.ic_tab_home, R.drawable.ic_tab_vr, R.drawable.ic_tab_mine),
            items.map { shadowOf(it.findViewById<ImageView>(R.id.image_icon).drawable).createdFromResId })
        val pager = h.findViewById<ViewPager2>(R.id.view_pager)
        // Swiping is off, so pages change only through the tabs.
        assertFalse(pager.isUserInputEnabled)
        // Going 2, 1, 0 moves the page on every click and ends back on the first tab.
        for (i in listOf(2, 1, 0)) {
            items[i].performClick()
            assertEquals(i, pager.currentItem)
            // Only the clicked tab is selected: for i = 1 the list is false, true, false.
            assertEquals(List(3) { it == i }, items.map { it.isSelected })
        }
        h.onBackPressed()
        assertEquals("再按一次退出APP", lastToast())
        // After 1600 ms the window has passed, so the next press counts as a first press again; a
        // press 1000 ms later falls inside it and finishes.
        idle(1600)
        h.onBackPressed()
        assertFalse(h.isFinishing)
        idle(1000)
        h.onBackPressed()
        assertTrue(h.isFinishing)
        UserConfig.get().loginStatus = true
        HttpConfig.saveToken("t")
        // A 401 LoginMiss clears the token and the login flag and asks to start LoginActivity.
        EventBus.getDefault().post(LoginMiss(401, "登录已失效"))
        assertEquals("", HttpConfig.getToken())
        assertFalse(UserConfig.get().loginStatus)
        startedIntent(LoginActivity::class.java)
    }

    @Test
    fun updateDialogStartsDownload() {
        val h = home()
        var d: CheckUpdateDialog? = null
        // The dialog is added only once the version request answers, so the fragment manager is
        // polled.
        waitUntil { (h.supportFragmentManager.findFragmentByTag("checkUpdate") as CheckUpdateDialog?).also { d = it } != null }
        val v = d!!.requireView()
        assertEquals("v1.1.0", v.text(R.id.text_version))
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.text_cancel).visibility)
        v.findViewById<View>(R.id.text_confirm).performClick()
        assertEquals("正在下载...", v.text(R.id.text_confirm))
        assertFalse(v.findViewById<View>(R.id.text_confirm).isEnabled)
        val dm = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        // The download URL is the backend base URL followed by the APK path.
        assertEquals(Backend.server.baseUrl + "/apk/download/app-1.1.0.apk", shadowOf(dm.getRequest(0)).uri.toString())
    }

    @Test
    fun updateForcedOrNone() {
        // requests answer during setup
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // With versionCode raised to 2 the check opens no dialog, as asserted below.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2
        val h = home()
        idle()
        assertNull(h.supportFragmentManager.findFragmentByTag("checkUpdate"))
        // Shown with false, the dialog has no cancel and back does not close it.
        val d = CheckUpdateDialog.showDialog(h.supportFragmentManager, "f", false, "2.0")
        idle()
        assertEquals(View.GONE, d.requireView().findViewById<View>(R.id.text_cancel).visibility)
        d.requireDialog().onBackPressed()
        assertTrue(d.requireDialog().isShowing)
    }
}
