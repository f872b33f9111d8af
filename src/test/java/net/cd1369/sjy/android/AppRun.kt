/*
 * Drives the app from its launcher activity through each activity it starts, printing every screen
 * it reaches and, on home, the three tab labels with the selected one marked. follow is the loop:
 * it waits on the main looper for the next started intent, builds and sets up that activity, and
 * stops at home or when nothing more is started. run does a first launch that must stop at the
 * welcome screen, grants storage and location permissions, ticks the agreement and taps agree,
 * then follows on from there and launches once more to show a returning start.
 */
package net.cd1369.sjy.android

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import net.cd1369.sjy.android.ui.activity.HomeActivity
import net.cd1369.sjy.android.ui.activity.StartActivity
import net.cd1369.sjy.android.ui.activity.WelcomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): runs the app as Android would, from its launcher, against the
 * backend stand-in, and prints each screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    private fun show(activity: Activity) {
        println("screen: ${activity.javaClass.simpleName}")
        if (activity is HomeActivity) {
            listOf(R.id.item_home, R.id.item_vr, R.id.item_mine).forEach {
                val item = activity.findViewById<View>(it)
                println("  tab: ${item.findViewById<TextView>(R.id.text_icon).text}" + if (item.isSelected) " (selected)" else "")
            }
        }
    }

    /**
     * Launches each activity the app starts, until home or nothing more.
     */
    private fun follow(from: Activity): Activity {
        var activity = from
        while (activity !is HomeActivity) {
            var next: android.content.Intent? = null
            try {
                // waitUntil's check throws IllegalStateException after its default 8 s, which here
                // means the app started nothing further.
                waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
            } catch (e: IllegalStateException) {
                return activity
            }
            // The intent names its target only by class name, so the class is loaded by that name
            // to build the activity.
            val cls = Class.forName(next!!.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().get()
            show(activity)
        }
        return activity
    }

    private fun launch(): Activity =
        follow(Robolectric.buildActivity(StartActivity::class.java).setup().get().also { show(it) })

    @Test
    fun run() {
        // Reading server starts the backend lazily and sets the base URL property, so this must
        // run before any request.
        println("backend: ${Backend.server.baseUrl}")
        println("-- first use")
        // The cast throws unless the chain from StartActivity stops at the welcome screen.
        val welcome = launch() as WelcomeActivity
        println("  the user ticks the agreement and taps 同意, then allows the permissions")
        // Granted before the taps so that the request made on agree finds them already held.
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        welcome.findViewById<View>(R.id.image_check).performClick()
        welcome.findViewById<View>(R.id.text_agree).performClick()
        follow(welcome)
        println("-- later use")
        launch()
    }
}
