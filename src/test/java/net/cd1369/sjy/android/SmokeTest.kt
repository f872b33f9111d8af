package net.cd1369.sjy.android

import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.ui.activity.HomeActivity
import net.cd1369.sjy.android.ui.activity.SplashActivity
import net.cd1369.sjy.android.ui.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun laterUseReachesHome() {
        ShadowLog.stream = System.out
        Backend.server
        DataConfig.get().setFirstUse(false)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup()
        val splash = launchStarted(SplashActivity::class.java)
        println("SMOKE splash " + DataConfig.get().adConfig)
        val home = launchStarted(HomeActivity::class.java)
        try { waitUntil(3000) { false } } catch (e: Exception) {}
        println("SMOKE start finished=" + start.get().isFinishing + " splash finished=" + splash.isFinishing)
        println("SMOKE fragments=" + home.supportFragmentManager.fragments)
        println("SMOKE toast=" + ShadowToast.getTextOfLatestToast())
        home.supportFragmentManager.fragments.forEach { println("SMOKE  " + it + " view=" + it.view + " child=" + it.childFragmentManager.fragments) }
    }
}
