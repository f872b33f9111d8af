/*
 * Robolectric tests of when AdManager starts an interstitial load, measured by the static load
 * counter of AdvanceInterstitial, whose loadStrategy() posts a no-fill failure to the main looper.
 * ads() replaces the ad config and due() backdates AdManager.mTimeStart, and both must run before
 * the call they are meant to affect. One test lets HomeActivity's timer trigger the load; the
 * other calls loadInterstitial directly under changing conditions.
 */
package net.cd1369.sjy.android.util

import cn.wl.android.lib.utils.Times
import com.advance.AdvanceInterstitial
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.data.entity.ADConfig
import net.cd1369.sjy.android.startedIntent
import net.cd1369.sjy.android.ui.activity.HomeActivity
import net.cd1369.sjy.android.ui.activity.LoginActivity
import net.cd1369.sjy.android.ui.activity.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private fun ads(open: Boolean = true, plaque: String = "p1") {
        DataConfig.get().adConfig = ADConfig().apply { isOpenStatus = open; plaqueId = plaque }
    }

    /**
     * Backdates the start time by 200 000 ms, that is 200 s, so the next load check measures at
     * least that much elapsed time.
     */
    private fun due() = AdManager.mTimeStart.set(Times.current() - 200_000)


    /**
     * The counter is static and is not reset here, so each test compares against the value n it
     * read first.
     */
    private fun count() = AdvanceInterstitial.getLoadCount()

    @Test
    fun homeTimerLoadsInterstitial() {
        Backend.server
        ads()
        AdManager.baseAD = null
        HomeActivity.start(app)
        val home = Robolectric.buildActivity(HomeActivity::class.java, startedIntent(HomeActivity::class.java)).setup()
        val n = count()
        due()
        idle(5_000)
        assertEquals(n + 1, count())
        assertEquals("p1", AdvanceInterstitial.getLast().adspotId)
        home.destroy()
    }

    @Test
    fun loadsOnlyWhenAllowed() {
        Backend.server
        AdManager.baseAD = null
        AdManager.isShowAd = true
        LoginActivity.start(app)
        val login = Robolectric.buildActivity(LoginActivity::class.java, startedIntent(LoginActivity::class.java)).setup()
        val act = login.get()
        val n = count()
        ads(); due()
        AdManager.loadInterstitial(act)
        login.destroy()
        ads(open = false); due()
        AdManager.loadInterstitial(act)
        ads(plaque = ""); due()
        AdManager.loadInterstitial(act)
        ads()
        AdManager.loadInterstitial(act)
        assertEquals(n, count())
        due()
        AdManager.loadInterstitial(act)
        due()
        AdManager.loadInterstitial(act)
        assertEquals(n + 1, count())
        // Lets the no-fill failure queued by the previous load be delivered before the next call,
        // which is then expected to load again.
        idle(1_000)
        due()
        AdManager.loadInterstitial(act)
        assertEquals(n + 2, count())
    }
}
