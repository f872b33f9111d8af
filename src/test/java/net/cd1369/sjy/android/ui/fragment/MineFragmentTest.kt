/*
 * Walks through the mine tab, hosted in a bare FragmentActivity on a fixed 360x800 dp screen. It
 * covers guest state, login, the VIP badge after a payment event, and each entry that opens
 * another screen or dialog. The local item() and dialog() helpers idle the main looper before each
 * lookup so pending layout and fragment transactions have run.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.PaySuccessEvent
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.ui.activity.LoginActivity
import net.cd1369.sjy.android.ui.activity.SettingActivity
import net.cd1369.sjy.android.ui.activity.VipActivity
import net.cd1369.sjy.android.ui.activity.fresh
import net.cd1369.sjy.android.ui.activity.phoneLogin
import net.cd1369.sjy.android.ui.activity.toastOf
import net.cd1369.sjy.android.waitUntil
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MineFragmentTest {
    @Test
    fun mineTab() {
        fresh()
        val c = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fm = c.get().supportFragmentManager
        val f = MineFragment.createFragment()
        // commitNow lets requireView succeed right away.
        fm.beginTransaction().add(android.R.id.content, f).commitNow()
        val v = f.requireView()
        val user = v.findViewById<View>(R.id.item_user)
        val name = user.findViewById<TextView>(R.id.text_name)
        val badge = user.findViewById<ImageView>(R.id.image_vip)
        fun item(rv: Int, i: Int): View {
            shadowOf(Looper.getMainLooper()).idle()
            return v.findViewById<RecyclerView>(rv).findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun dialog(tag: String): DialogFragment {
            shadowOf(Looper.getMainLooper()).idle()
            return fm.findFragmentByTag(tag) as DialogFragment
        }
        assertEquals("游客登录", name.text.toString())
        assertFalse(badge.isSelected)
        // Waits until four VIP plans are loaded before starting the login flow.
        waitUntil { DataConfig.get().vipList.size == 4 }
        user.performClick()
        startedIntent(LoginActivity::class.java)
        phoneLogin()
        assertEquals(UserConfig.get().user.nickName, name.text.toString())
        assertFalse(badge.isSelected)
        // The stored user gets the VIP type before PaySuccessEvent is posted, so the badge sees it
        // when it reacts to the event.
        UserConfig.get().user = UserConfig.get().user.copy(vipType = "100000")
        EventBus.getDefault().post(PaySuccessEvent())
        assertTrue(badge.isSelected)
        // The intro row, the open button and the first tool row each lead to the VIP screen.
        item(R.id.rv_intro, 0).performClick()
        startedIntent(VipActivity::class.java)
        v.findViewById<View>(R.id.item_vip).findViewById<View>(R.id.text_open).performClick()
        startedIntent(VipActivity::class.java)
        item(R.id.rv_tool, 0).performClick()
        startedIntent(VipActivity::class.java)
        item(R.id.rv_tool, 1).performClick()
        assertTrue(dialog("appCall").dialog!!.isShowing)
        // The third tool row opens the score dialog, whose button reports the not-yet-listed
        // message as a toast.
        item(R.id.rv_tool, 2).performClick()
        val score = dialog("appScore").requireView().findViewById<View>(R.id.text_score)
        assertEquals("应用暂未上架，敬请期待", toastOf { score.performClick() })
        // The fourth tool row opens settings.
        item(R.id.rv_tool, 3).performClick()
        startedIntent(SettingActivity::class.java)
        c.destroy()
    }
}
