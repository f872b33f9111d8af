/*
 * Tests the settings screen for a logged-in user: the first four rows open the two documents with
 * codes 0 and 1, the about page and the account-deletion dialog, and both logout and deletion end
 * the login. row idles the looper before and after the click so the list is laid out and the
 * click's work is done. loggedOut checks all three places the login lives: the flag, the stored
 * user and the HTTP token. deleteAccount then logs the same phone in again and expects a different
 * user id.
 */
package net.cd1369.sjy.android.ui.activity

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.data.core.HttpConfig
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.UserEntity
import net.cd1369.sjy.android.event.LoginEvent
import net.cd1369.sjy.android.launchStarted
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup()

    private fun SettingActivity.row(i: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        // Throws if position i is not bound, so the list must already show that row.
        findViewById<RecyclerView>(R.id.rv_content).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun loggedOut() {
        assertFalse(UserConfig.get().loginStatus)
        assertEquals(UserEntity.Empty, UserConfig.get().user)
        assertEquals("", HttpConfig.getToken())
    }

    @Test
    fun settings() {
        fresh()
        phoneLogin()
        val g = got()
        val c = open()
        val a = c.get()
        a.row(0)
        assertEquals("0", startedIntent(WebDocActivity::class.java).getStringExtra("code"))
        a.row(1)
        assertEquals("1", startedIntent(WebDocActivity::class.java).getStringExtra("code"))
        a.row(2)
        startedIntent(AboutAppActivity::class.java)
        a.row(3)
        val d = a.supportFragmentManager.findFragmentByTag("accountDelete") as DialogFragment
        d.requireView().findViewById<View>(R.id.text_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel closes the dialog and leaves the login in place.
        assertTrue(d.dialog == null && UserConfig.get().loginStatus)
        a.click(R.id.text_logout)
        loggedOut()
        assertTrue(a.isFinishing)
        // Logout posts exactly one LoginEvent.
        assertEquals(1, g.off().count { it is LoginEvent })
        c.destroy()
    }

    @Test
    fun about() {
        // Runs without fresh or a login; row 2 still opens the about page.
        val c = open()
        c.get().row(2)
        val a = launchStarted(AboutAppActivity::class.java)
        assertEquals(listOf("关于我们", a.getString(R.string.app_name)), listOf(a.text(R.id.text_page), a.text(R.id.text_name)))
        a.findViewById<View>(R.id.image_back).performClick()
        assertTrue(a.isFinishing)
        c.destroy()
    }

    @Test
    fun deleteAccount() {
        fresh()
        val phone = newPhone()
        phoneLogin(phone)
        val id = UserConfig.get().user.id
        val g = got()
        val c = open()
        val a = c.get()
        a.row(3)
        val d = a.supportFragmentManager.findFragmentByTag("accountDelete") as DialogFragment
        // The toast is read after the activity finishes, since deletion waits for the server's
        // answer.
        assertEquals("注销成功", toastOf {
            d.requireView().findViewById<View>(R.id.text_confirm).performClick()
            waitUntil { a.isFinishing }
        })
        loggedOut()
        assertEquals(1, g.off().count { it is LoginEvent })
        c.destroy()
        // the server forgot the user: the same phone signs up anew
        phoneLogin(phone)
        // A new id shows the server made a new account for the same phone.
        assertNotEquals(id, UserConfig.get().user.id)
    }
}
