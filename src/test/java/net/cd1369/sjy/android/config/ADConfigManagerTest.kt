/*
 * Tests how ADConfigManager fetches, shares and stores the ad config and starts the ad SDK from
 * it. The first test swaps RxJava's computation scheduler for a TestScheduler so the poll started
 * by initThree can be stepped by minutes, and checks that two onceConfig subscribers share one
 * result while nothing is stored until a later tick. The second feeds notifyConfigChange a series
 * of configs and checks which ones are stored and which start the SDK with their appId.
 */
package net.cd1369.sjy.android.config

import android.os.Looper
import com.advance.AdvanceSDK
import com.mercury.sdk.core.config.MercuryAD
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.data.entity.ADConfig
import net.cd1369.sjy.android.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ADConfigManagerTest {
    /**
     * Removes the scheduler handler set in the first test so later tests run on real schedulers.
     */
    @After
    fun reset() = RxJavaPlugins.reset()

    private fun stored() = DataConfig.get().adConfig

    @Test
    fun initThreePollsSharedConfig() {
        // Reading server starts the backend and points the app at it before initThree makes
        // requests.
        Backend.server
        DataConfig.get().clear()
        // built before the handler is set, so its refCount timer keeps the real scheduler
        ADConfigManager.globalADOb
        val s = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { s }
        app.initThree()
        // At 14 minutes the stored config is still empty, as asserted below; only the step to 15
        // minutes stores one.
        s.advanceTimeBy(14, TimeUnit.MINUTES)
        var a: ADConfig? = null
        var b: ADConfig? = null
        ADConfigManager.onceConfig().subscribe { a = it }
        ADConfigManager.onceConfig().subscribe { b = it }
        waitUntil { a != null && b != null }
        shadowOf(Looper.getMainLooper()).idle()
        // Both subscribers get the same instance, so the two calls share one fetch.
        assertSame(a, b)
        assertSame(ADConfig.EMPTY, stored())

        s.advanceTimeBy(1, TimeUnit.MINUTES)
        waitUntil { stored() == a }
        assertEquals("100171", AdvanceSDK.getAppId())
        assertTrue(MercuryAD.isNeedPreLoadMaterial())
    }

    @Test
    fun storesChangedConfigsAndStartsSdkWhenOpen() {
        DataConfig.get().clear()
        // On a cleared store an empty config is stored as it is.
        ADConfigManager.notifyConfigChange(ADConfig.EMPTY)
        assertSame(ADConfig.EMPTY, stored())
        val cfg = { open: Boolean, id: String -> ADConfig().apply { isOpenStatus = open; appId = id } }
        for (id in listOf("a", "b")) {
            ADConfigManager.notifyConfigChange(cfg(true, id))
            assertEquals(cfg(true, id), stored())
            assertEquals(id, AdvanceSDK.getAppId())
        }
        // An empty config after a real one is not stored, so the appId of b stays.
        ADConfigManager.notifyConfigChange(ADConfig.EMPTY)
        assertEquals("b", stored().appId)
        // A closed config is stored but does not restart the SDK, whose appId stays b.
        ADConfigManager.notifyConfigChange(cfg(false, "c"))
        assertEquals(cfg(false, "c"), stored())
        assertEquals("b", AdvanceSDK.getAppId())
    }
}
