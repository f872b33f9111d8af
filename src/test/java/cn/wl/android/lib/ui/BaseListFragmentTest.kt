/*
 * Hosts VRPaidFragment in a minimal BaseActivity and checks paged loading from the test Backend.
 * The first page holds 10 items, and scrolling to the end brings the total to 14. Scrolling to the
 * end again leaves the page at 2. A pull-down gesture then refreshes the list back to the first 10
 * items and page 1.
 */
package cn.wl.android.lib.ui

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.time.Duration
import net.cd1369.sjy.android.Backend
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.ui.fragment.VRPaidFragment
import net.cd1369.sjy.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A minimal activity with empty setup, used only to hold the fragment.
 */
class Host : BaseActivity() {
    override fun initViewCreated(savedInstanceState: Bundle?) {}
}

@RunWith(RobolectricTestRunner::class)
class BaseListFragmentTest {
    @Test
    fun refreshLoadMoreAndEnd() {
        Backend.server
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val f = VRPaidFragment.createFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        val rv = f.rvContent!!
        // Page one holds 10 items; scrolling to its last item loads page two, which brings the
        // total to 14.
        waitUntil { f.vrAdapter.data.size == 10 }
        rv.scrollToPosition(9)
        waitUntil { f.vrAdapter.data.size == 14 }
        rv.scrollToPosition(13)
        // Idling the main looper for a second lets any further load run; the page staying at 2
        // shows that scrolling to the end after a short page loads nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(2, f.pageParam.page)

        rv.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val refresh = f.requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
        val t = SystemClock.uptimeMillis()
        // A synthetic drag: down at y 10, moves to 60 and then 400, then up, far enough to start a
        // pull-to-refresh.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f)
            .forEach { (a, y) -> refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 50f, y, 0)) }
        // The refresh replaces the 14 items with page one's 10 and resets the page to 1.
        waitUntil { f.vrAdapter.data.size == 10 && !refresh.isRefreshing }
        assertEquals(1, f.pageParam.page)
    }
}
