package net.cd1369.sjy.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import cn.wl.android.lib.data.core.HttpConfig
import java.time.Duration
import net.cd1369.sjy.android.config.MyApp
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The backend stand-in, started once for the run; the app is pointed at it before its first request.
 */
object Backend {
    val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty(HttpConfig.KEY_BASE_URL, it.baseUrl) }
    }
}

val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

/**
 * Runs the main looper, with its clock, until cond holds; answers from other threads are awaited.
 */
fun waitUntil(timeoutMs: Long = 8000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/**
 * The last activity the app asked to start with type cls (others asked for are passed over).
 */
fun startedIntent(cls: Class<out Activity>): Intent {
    var found: Intent? = null
    waitUntil {
        generateSequence { shadowOf(app).nextStartedActivity }
            .forEach { if (it.component?.className == cls.name) found = it }
        found != null
    }
    return found!!
}

/**
 * Starts, as Android would, the activity of type cls that the app asked for.
 */
fun <T : Activity> launchStarted(cls: Class<T>): T = Robolectric.buildActivity(cls, startedIntent(cls)).setup().get()

/**
 * The text of the last toast (the app's toasts carry their text in a view of their own).
 */
fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
