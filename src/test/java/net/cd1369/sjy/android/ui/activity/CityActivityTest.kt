/*
 * Tests the city picker: picking a city from the letter-indexed list, searching by name, and the
 * current-location row with its history. The picked area comes back as an AreaSelectEvent that the
 * test receives itself as an EventBus subscriber, registered in setUp and unregistered in
 * tearDown, while activities opened through Opened are destroyed after each test. row waits until
 * a RecyclerView has bound the holder at a position, since the lists fill only after loads finish.
 * The location test answers permission requests directly and checks the row's text and selected
 * state after each answer and tap.
 */
package net.cd1369.sjy.android.ui.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import net.cd1369.sjy.android.*
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.*
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.event.AreaSelectEvent
import net.cd1369.sjy.android.ui.adapter.*
import net.cd1369.sjy.android.ui.fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CityActivityTest {
    private val o = Opened()
    /**
     * Set by on from each AreaSelectEvent, so it holds the last area picked.
     */
    var picked: AreaEntity? = null

    @Subscribe
    fun on(e: AreaSelectEvent) {
        picked = e.area
    }

    /**
     * The holder exists only after data arrives and layout runs; once waitUntil returns the second
     * lookup is not null.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        waitUntil { rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Before
    fun setUp() {
        fresh()
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        o.close()
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun pickFromIndexMovesHomeMap() {
        // The home page's view is created later, so the test waits for it before finding the city
        // label.
        val f = o.open(HomeActivity::class.java).get().fragments[0]
        waitUntil { f.view != null }
        val hv = f.requireView()
        hv.findViewById<View>(R.id.ll_map_city).performClick()
        // Tapping the city label asked to start CityActivity; it is opened with that very intent.
        val c = o.open(CityActivity::class.java, startedIntent(CityActivity::class.java)).get()
        val rv = c.findViewById<RecyclerView>(R.id.rv_content)
        // Labels are # then the group letters B C G H K..., so index 5 is K; the content list also
        // has K at 5, behind the current row at 0.
        val k = row(c.findViewById(R.id.rv_label), 5)
        assertEquals("K", (k as android.widget.TextView).text)
        // Before the tap, position 5 of the content list is not bound, so the tap below must
        // scroll to it.
        assertNull(rv.findViewHolderForAdapterPosition(5))
        k.performClick()
        // Picks the first city of group K, which finishes the activity and moves the home map.
        row(row(rv, 5).findViewById(R.id.rv_area), 0).performClick()
        assertTrue(c.isFinishing)
        val at = LatLng(25.0406, 102.7122)
        val map = hv.findViewById<MapView>(R.id.map_view).map
        waitUntil { map.mapStatus.target == at }
        assertEquals("昆明市", hv.text(R.id.tv_map_city))
        // The pick is also stored as the last area and added once to the history.
        assertEquals(at, UserConfig.get().lastArea.latLng)
        assertEquals(listOf("昆明市"), UserConfig.get().areaHistory.map { it.name })
    }

    @Test
    fun areasGroupedAndSearchedByName() {
        val c = o.open(CityActivity::class.java).get()
        val codes = c.findViewById<RecyclerView>(R.id.rv_content).adapter as AreaCodeAdapter
        waitUntil { codes.data.isNotEmpty() }
        // Groups come sorted by letter; data[1] is group C.
        assertEquals("BCGHKNSTWX".map { "$it" }, codes.data.map { it.code })
        assertEquals(listOf("重庆市(辖区)", "重庆市(辖县)", "成都市"), codes.data[1].area.map { it.name })
        // The label list is every group letter with # in front, eleven entries.
        assertEquals(listOf("#") + codes.data.map { it.code },
            (c.findViewById<RecyclerView>(R.id.rv_label).adapter as LabelAdapter).data.map { it.code })
        val clear = c.findViewById<View>(R.id.iv_clear)
        c.findViewById<EditText>(R.id.et_search).setText("重庆")
        // Runs the looper so the work started by the text change has been done.
        idle()
        assertEquals(View.VISIBLE, clear.visibility)
        val s = c.supportFragmentManager.findFragmentByTag("CitySearchFragment") as CitySearchFragment
        waitUntil { s.rvContent?.adapter?.itemCount == 2 }
        clear.performClick()
        assertEquals(View.GONE, clear.visibility)
        assertEquals(0, s.rvContent!!.adapter!!.itemCount)
        // Moves the looper clock 24 ms, after which the search fragment is hidden.
        idle(24)
        assertTrue(s.isHidden)
        c.findViewById<EditText>(R.id.et_search).setText("成")
        idle()
        assertFalse(s.isHidden)
        row(s.rvContent!!, 0).performClick()
        assertEquals("成都市", picked!!.name)
        assertTrue(c.isFinishing)
        // An empty name yields one empty list, and both unknown codes yield the shared EMPTY area.
        assertEquals(listOf(emptyList<AreaEntity>()), AreaCacheHelper.filterAreaByName("").test().values())
        for (code in listOf("999999", "4503")) assertSame(AreaEntity.EMPTY, AreaCacheHelper.findAreaByCode(code).await())
    }

    @Test
    fun currentRowRetriesAndHistoryPicks() {
        // Stored before the activity opens, so the history list inside the current row shows it.
        UserConfig.get().addAreaHistory(AreaEntity("440100", "广州市", "G"))
        val c = o.open(CityActivity::class.java).get()
        val cur = row(c.findViewById(R.id.rv_content), 0)
        val name = cur.findViewById<android.widget.TextView>(R.id.tv_current_name)
        val tap = { cur.findViewById<View>(R.id.ll_current).performClick() }
        val denied = "获取位置权限失败, 请系统-权限管理开启后重试"
        // denied, denied again, then granted without a fix
        for ((r, toast) in listOf(-1 to null, -1 to denied, 0 to denied)) {
            // Grants every permission the last request asked for, so the answer 0 agrees with the
            // shadow's state.
            if (r == 0) shadowOf(app).grantPermissions(*shadowOf(c).lastRequestedPermission.requestedPermissions)
            answer(c, r)
            idle()
            assertEquals(toast, lastToast())
            assertEquals("点击重试", name.text)
            assertTrue(name.isSelected)
            tap()
            assertEquals("正在定位...", name.text)
        }
        grantAt(30.259, 120.13)
        waitUntil { name.text == "杭州市" }
        assertFalse(name.isSelected)
        tap()
        assertEquals("330100", picked!!.id)
        assertTrue(c.isFinishing)
        // The history list sits inside the current row; its first entry is the one stored at the
        // start.
        row(cur.findViewById(R.id.rv_history), 0).performClick()
        assertEquals("广州市", picked!!.name)
    }
}
