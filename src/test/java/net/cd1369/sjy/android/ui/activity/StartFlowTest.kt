/*
 * Tests the start flow and holds helpers other tests share: fresh resets the backend link and
 * stored state, await waits for an Observable's first value, idle steps the looper clock, answer
 * replies to a permission request, and Opened destroys opened activities. The tests cover the
 * first-use welcome screen with its document links, consent and permission request, a later start
 * that refreshes the stored user and ad config before the splash, a refresh that fails and keeps
 * the stored login, and the splash leaving for home when its ad ends or is skipped or after a
 * delay.
 */
package net.cd1369.sjy.android.ui.activity

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.data.core.HttpConfig
import com.advance.AdvanceSDK
import io.reactivex.Observable
import java.time.Duration
import net.cd1369.sjy.android.*
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.*
import net.cd1369.sjy.android.data.entity.ADConfig
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/**
 * Reading server first starts the backend and sets the base URL; stored data, user and HTTP state
 * are then cleared so each test starts as a first install.
 */
fun fresh() {
    Backend.server
    DataConfig.get().clear()
    UserConfig.get().clear()
    HttpConfig.reset()
}

/**
 * test() subscribes at once; the looper runs until a value arrives and the first is returned, and
 * waitUntil throws after 8 s if none comes.
 */
fun <T : Any> Observable<T>.await(): T = test().also { t -> waitUntil { t.valueCount() > 0 } }.values()[0]

/**
 * With ms at 0 it runs what is already due without moving the clock.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Answers the activity's last permission request with r for each permission. */
fun answer(a: Activity, r: Int) {
    // Every requested permission gets r: -1 is PERMISSION_DENIED and 0 PERMISSION_GRANTED.
    val q = shadowOf(a).lastRequestedPermission
    // Delivers the result the way the platform does, as an activity result under the
    // permission-request key.
    shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", q.requestCode, -1,
        Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", q.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(q.requestedPermissions.size) { r }))
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** Activities a test opened, destroyed after it so none stays on the EventBus. */
class Opened {
    val all = mutableListOf<ActivityController<*>>()
    fun <T : Activity> open(cls: Class<T>, i: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, i).setup().also { all += it }
    fun close() = all.forEach { it.destroy() }
}

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private val o = Opened()

    @Before
    fun setUp() = fresh()

    @After
    fun tearDown() = o.close()

    @Test
    fun firstUseConsentEntersApp() {
        // On first use StartActivity finishes at once and asks for the welcome screen.
        assertTrue(o.open(StartActivity::class.java).get().isFinishing)
        val w = o.open(WelcomeActivity::class.java, startedIntent(WelcomeActivity::class.java)).get()
        val rows = listOf(R.id.item_device, R.id.item_location, R.id.item_storage).map { w.findViewById<View>(it) }
        assertEquals(listOf("设备授权", "位置信息", "储存空间"), rows.map { it.text(R.id.text_name) })
        assertEquals(listOf("获取设备识别码", "获取位置信息", "读取或写入储存空间"), rows.map { it.text(R.id.text_info) })
        // The icons load after setup, so all three are waited for.
        waitUntil { rows.all { it.findViewById<ImageView>(R.id.image_icon).drawable != null } }
        // Each clickable span in both texts opens a document; the codes come out 0, 1, 0, 1, so
        // each text links both documents in that order.
        val codes = listOf(R.id.text_content, R.id.text_check).flatMap { id ->
            val tv = w.findViewById<TextView>(id)
            (tv.text as Spanned).getSpans(0, tv.length(), ClickableSpan::class.java).map {
                it.onClick(tv)
                startedIntent(WebDocActivity::class.java).getStringExtra("code")
            }
        }
        assertEquals(listOf("0", "1", "0", "1"), codes)
        // Before the tick, agree and exit both only show the agreement toast.
        for (b in listOf(R.id.text_agree, R.id.text_exit)) {
            ShadowToast.reset()
            w.findViewById<View>(b).performClick()
            assertEquals("请先阅读并同意《用户协议》和《隐私政策》", lastToast())
        }
        // Neither button started anything.
        assertNull(shadowOf(app).nextStartedActivity)
        w.findViewById<View>(R.id.image_check).performClick()
        w.findViewById<View>(R.id.text_agree).performClick()
        val req = shadowOf(w).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), req.requestedPermissions.toList())
        assertTrue(DataConfig.get().firstUse)
        // denied still enters
        answer(w, -1)
        startedIntent(StartActivity::class.java)
        // Consent clears firstUse and sets the third-party init flag even with all four
        // permissions denied.
        assertFalse(DataConfig.get().firstUse)
        assertTrue(MyApp::class.java.getDeclaredField("isInitThree").apply { isAccessible = true }.getBoolean(app))
        // Exit after consent also goes to StartActivity without a new request; the last request is
        // still the same object.
        w.findViewById<View>(R.id.text_exit).performClick()
        startedIntent(StartActivity::class.java)
        assertSame(req, shadowOf(w).lastRequestedPermission)
    }

    @Test
    fun laterUseRefreshesUserThenHomeClosesStart() {
        val phone = "13800000007"
        // Logs a phone in directly against the backend for a real user and token, then stores them
        // with the nickname changed.
        val rnd = MyApi.user().obtainSendCode(phone, "1").await()
        val t = MyApi.user().obtainPhoneLogin(phone, Backend.server.lastCode(phone), rnd).await()
        DataConfig.get().firstUse = false
        UserConfig.get().loginStatus = true
        UserConfig.get().user = t.userInfo.copy(nickName = "old")
        HttpConfig.saveToken(t.authorization)
        val w = o.open(WelcomeActivity::class.java).get()
        val s = o.open(StartActivity::class.java).get()
        startedIntent(SplashActivity::class.java)
        // By the time the splash is asked for, the refresh has replaced the old nickname and
        // stored the ad config, starting the SDK.
        assertEquals(t.userInfo, UserConfig.get().user)
        assertEquals("10017101", DataConfig.get().adConfig.splashId)
        assertEquals("100171", AdvanceSDK.getAppId())
        // Start and welcome stay open until home opens, then both finish.
        assertFalse(s.isFinishing || w.isFinishing)
        o.open(HomeActivity::class.java)
        assertTrue(s.isFinishing && w.isFinishing)
    }

    @Test
    fun refreshErrorKeepsStoredLogin() {
        DataConfig.get().firstUse = false
        UserConfig.get().loginStatus = true
        val user = UserConfig.get().user.copy(id = "9", nickName = "kept")
        UserConfig.get().user = user
        // With this token the refresh fails, and token and user stay as stored.
        HttpConfig.saveToken("stale")
        o.open(StartActivity::class.java)
        startedIntent(SplashActivity::class.java)
        assertEquals("stale", HttpConfig.getToken())
        assertEquals(user, UserConfig.get().user)
    }

    @Test
    fun splashGoesHomeOnAdEndOrAfterDelay() {
        DataConfig.get().adConfig = ADConfig().apply { isOpenStatus = true; splashId = "s1" }
        // the stand-in's no-fill arrives at once, before any delay
        assertTrue(o.open(SplashActivity::class.java).get().isFinishing)
        startedIntent(HomeActivity::class.java)
        DataConfig.get().adConfig = ADConfig.EMPTY
        // Three ways out: ad skip, ad time over, or with no ad (null) a 16 ms delay.
        for (end in listOf<((SplashActivity) -> Unit)?>({ it.onAdSkip() }, { it.onAdTimeOver() }, null)) {
            val c = Robolectric.buildActivity(SplashActivity::class.java).create()
            val s = c.get()
            // Back is ignored on the splash, and nothing starts before one of the ends.
            s.onBackPressed()
            assertFalse(s.isFinishing)
            assertNull(shadowOf(app).nextStartedActivity)
            end?.invoke(s) ?: idle(16)
            assertTrue(s.isFinishing)
            assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
            c.destroy()
        }
    }
}
