/*
 * Checks that the first two rows of the settings list each open the document viewer with the
 * matching page title and loaded URL.
 */
package net.cd1369.sjy.android.ui.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.launchStarted
import net.cd1369.sjy.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebDocActivityTest {
    @Test
    fun docs() {
        val rv = Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_content)
        // Waits for the settings rows to be laid out before asking for view holders.
        waitUntil { rv.childCount > 1 }
        mapOf(
            0 to ("用户协议" to "http://file.docs.example/world/serviceProtocol.html"),
            1 to ("隐私政策" to "http://file.docs.example/world/privacyService.html")
        ).forEach { (row, doc) ->
            rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
            // launchStarted builds the activity from the intent this click just started, so each
            // row is checked against its own launch.
            val a = launchStarted(WebDocActivity::class.java)
            assertEquals(doc.first, a.findViewById<View>(R.id.item_top_bar).findViewById<TextView>(R.id.text_page).text)
            assertEquals(doc.second, shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }
}
