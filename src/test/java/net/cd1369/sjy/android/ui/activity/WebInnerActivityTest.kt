/*
 * Exercises the in-app browser. open() calls the static start helper, then builds the activity
 * from the intent it started, so the title and URL arrive as real extras. page() covers the first
 * load, in-page navigation and back handling. links() covers tel and weixin links handed to other
 * apps, and the single back step taken when the activity returns to the foreground after a
 * work.weixin link was opened.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.startedIntent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class WebInnerActivityTest {
    private fun open(): ActivityController<WebInnerActivity> {
        WebInnerActivity.start(app, "西湖", "https://example.com/a")
        return Robolectric.buildActivity(WebInnerActivity::class.java, startedIntent(WebInnerActivity::class.java)).setup()
    }

    private fun web(c: ActivityController<WebInnerActivity>) = c.get().findViewById<WebView>(R.id.web_view)

    @Test
    fun page() {
        val c = open()
        val wv = web(c)
        assertEquals("西湖", c.get().findViewById<View>(R.id.item_top_bar).findViewById<TextView>(R.id.text_page).text)
        assertEquals("https://example.com/a", shadowOf(wv).lastLoadedUrl)
        // Ordinary https links stay in the WebView: the client returns true and loads the URL
        // itself.
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, "https://example.com/b"))
        assertEquals("https://example.com/b", shadowOf(wv).lastLoadedUrl)
        // the shadow keeps no history of its own
        listOf("https://example.com/a", "https://example.com/b").forEach { shadowOf(wv).pushEntryToHistory(it) }
        // With two history entries, the first back press goes back in the WebView instead of
        // finishing, and the second press finishes.
        c.get().onBackPressed()
        assertEquals(1, shadowOf(wv).goBackInvocations)
        assertFalse(c.get().isFinishing)
        c.get().onBackPressed()
        assertTrue(c.get().isFinishing)
    }

    @Test
    fun links() {
        val c = open()
        val wv = web(c)
        val client = shadowOf(wv).webViewClient
        // Drains intents started during setup so the next checks see only the ones the links
        // trigger.
        while (shadowOf(app).nextStartedActivity != null) continue
        assertTrue(client.shouldOverrideUrlLoading(wv, "tel://10086"))
        shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        assertTrue(client.shouldOverrideUrlLoading(wv, "weixin://wap/pay?prepayid=p1"))
        shadowOf(app).nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("weixin://wap/pay?prepayid=p1", it.dataString) }
        listOf("https://example.com/a", "https://example.com/b").forEach { shadowOf(wv).pushEntryToHistory(it) }
        // Coming back from the background with ordinary history must not step back.
        c.pause().stop().start()
        assertEquals(0, shadowOf(wv).goBackInvocations)
        assertTrue(client.shouldOverrideUrlLoading(wv, "https://work.weixin.qq.com/kfid/k1"))
        assertEquals("https://work.weixin.qq.com/kfid/k1", shadowOf(wv).lastLoadedUrl)
        shadowOf(wv).pushEntryToHistory("https://work.weixin.qq.com/kfid/k1")
        // After a work.weixin link was opened, the next return steps back once, and the return
        // after that does not repeat it.
        c.resume().pause().stop().start()
        assertEquals(1, shadowOf(wv).goBackInvocations)
        c.resume().pause().stop().start()
        assertEquals(1, shadowOf(wv).goBackInvocations)
    }
}
