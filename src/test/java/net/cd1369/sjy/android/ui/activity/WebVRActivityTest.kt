/*
 * Tests the VR viewer activity: its first load, link routing, the timed pay prompt for non-paying
 * users, and saving a QR code found by a long press. In payPrompt, Rx computation time is replaced
 * by a TestScheduler so tick() can advance the prompt timer in whole seconds. tearDown resets the
 * Rx hooks so the override does not reach other tests. open() goes through the static start helper
 * with the isPay flag and builds the activity from the intent it started.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.UserEntity
import net.cd1369.sjy.android.lastToast
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.ui.dialog.PayVipDialog
import net.cd1369.sjy.android.waitUntil
import net.evnero.qr.lib.ZxingManager
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WebVRActivityTest {
    /**
     * Takes effect only after payPrompt installs it as the computation scheduler. tick() then
     * moves it forward by whole seconds.
     */
    private val clock = TestScheduler()
    private val vr = "https://720yun.com/t/k1"

    @After
    fun tearDown() = RxJavaPlugins.reset()

    private fun open(isPay: Boolean): ActivityController<WebVRActivity> {
        WebVRActivity.start(app, "西湖", vr, isPay)
        return Robolectric.buildActivity(WebVRActivity::class.java, startedIntent(WebVRActivity::class.java)).setup()
    }

    private fun web(a: WebVRActivity) = a.findViewById<WebView>(R.id.web_view)
    private fun next() = shadowOf(app).nextStartedActivity
    private fun tick(s: Long) = clock.advanceTimeBy(s, TimeUnit.SECONDS).also { waitUntil { true } }
    /**
     * Null unless the PayVipDialog tagged showPay exists and its dialog is showing, so a dismissed
     * fragment that is still attached counts as no dialog.
     */
    private fun dialog(a: WebVRActivity) =
        (a.supportFragmentManager.findFragmentByTag("showPay") as PayVipDialog?)?.dialog?.takeIf { it.isShowing }

    @Test
    fun viewer() {
        val c = open(true)
        assertEquals("西湖", c.get().findViewById<View>(R.id.item_top_bar).findViewById<TextView>(R.id.text_page).text)
        assertEquals(vr, shadowOf(web(c.get())).lastLoadedUrl)
        // Pausing must pause the WebView and broadcast a pause command to the music service.
        c.pause()
        assertTrue(shadowOf(web(c.get())).wasOnPauseCalled())
        val b = shadowOf(app).broadcastIntents.last { it.action == "com.android.music.musicservicecommand" }
        assertEquals("pause", b.getStringExtra("command"))
    }

    @Test
    fun links() {
        val wv = web(open(true).get())
        val client = shadowOf(wv).webViewClient
        while (next() != null) continue
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel://10086"))
        next().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        // Links on the same VR host load in place.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://720yun.com/t/k2"))
        assertEquals("https://720yun.com/t/k2", shadowOf(wv).lastLoadedUrl)
        // The a.app.qq.com page is swallowed: the client returns true and starts nothing. The
        // later lastLoadedUrl check shows it was not loaded either.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://a.app.qq.com/o/simple.jsp?pkgname=x"))
        assertNull(next())
        // Any other link opens WebInnerActivity with the viewer's title, and the VR page stays on
        // k2.
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://example.com/p"))
        val i = startedIntent(WebInnerActivity::class.java)
        assertEquals("https://example.com/p", i.getStringExtra("url"))
        assertEquals("西湖", i.getStringExtra("title"))
        assertEquals("https://720yun.com/t/k2", shadowOf(wv).lastLoadedUrl)
    }

    @Test
    fun payPrompt() {
        UserConfig.get().clear()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val c = open(false)
        val a = c.get()
        // The prompt appears at 40 seconds and not before; 39 seconds shows nothing.
        tick(39)
        assertNull(dialog(a))
        tick(1)
        // Confirming opens the VIP screen, but the dialog stays up and must be closed separately.
        dialog(a)!!.findViewById<View>(R.id.text_confirm).performClick()
        startedIntent(VipActivity::class.java)
        dialog(a)!!.findViewById<View>(R.id.image_close).performClick()
        waitUntil { dialog(a) == null }
        // Once closed, the prompt returns after another 40 seconds.
        tick(40)
        dialog(a)!!.findViewById<View>(R.id.image_close).performClick()
        waitUntil { dialog(a) == null }
        // While the activity is stopped, 40 seconds produce no prompt. On resume the prompt shows
        // without any further tick.
        c.pause().stop()
        tick(40)
        assertNull(dialog(a))
        c.start().resume()
        waitUntil { dialog(a) != null }

        // Neither an isPay viewer nor a user whose VIP expires a day from now gets a prompt after
        // 40 seconds.
        val paid = open(true).get()
        tick(40)
        assertNull(dialog(paid))
        UserConfig.get().user = UserEntity.Empty.copy(id = "1", vipType = "100001", vipOverTime = System.currentTimeMillis() + 86_400_000)
        val vip = open(false).get()
        tick(40)
        assertNull(dialog(vip))
    }

    /**
     * Renders a 300x240 QR bitmap in which pixel index i maps to column i % 300 and row i / 300.
     */
    private fun qr(text: String) = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 240).let { m ->
        Bitmap.createBitmap(IntArray(300 * 240) { if (m[it % 300, it / 300]) Color.BLACK else Color.WHITE }, 300, 240, Bitmap.Config.ARGB_8888)
    }

    /** Holds a finger still over the page past 1.5 s (the app reads the wall clock), or first scrolls it down by [scroll]. */
    private fun press(a: WebVRActivity, scroll: Float = 0f) {
        val t = SystemClock.uptimeMillis()
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, 100f + scroll, 0))
        // Both MOVE events reuse the DOWN event's time, so only the wall-clock wait separates
        // them. The second MOVE, one pixel off, arrives after more than 1600 ms have passed.
        val s = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - s > 1600 }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 101f, 101f + scroll, 0))
        waitUntil { true }
    }

    @Test
    fun longPressQr() {
        val a = open(true).get()
        val before = lastToast()
        // the shadow WebView draws no page, so the code is its background
        web(a).background = BitmapDrawable(a.resources, qr("weixin://x"))
        // A QR code whose text uses the weixin scheme is ignored, and no new toast appears.
        press(a)
        assertEquals(before, lastToast())
        web(a).background = BitmapDrawable(a.resources, qr("http://qr.example/a"))
        press(a)
        // The text after the prefix is the saved path. The file must sit in a Pictures folder,
        // measure 200x200 and decode back to the same QR text.
        val path = lastToast()!!.removePrefix("图片已保存至: ")
        val saved = BitmapFactory.decodeFile(path)
        assertTrue(File(path).parent!!.endsWith("Pictures"))
        assertEquals(200, saved.width)
        assertEquals(200, saved.height)
        assertEquals("http://qr.example/a", ZxingManager.getResult(saved).text)
        // a slow straight scroll is no long press
        press(a, 300f)
        // The toast is unchanged, so the 300-pixel scroll did not trigger another save.
        assertEquals("图片已保存至: $path", lastToast())
    }
}
