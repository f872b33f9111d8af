/*
 * Tests the home map tab: centring on the device location and looking up its area, the permission
 * dialog in both forms, place search with a single marker, and the free-spot panel. home() opens
 * HomeActivity through Opened, waits for the fragment's view, and stores the root view and
 * BaiduMap in fields that click() and the checks read, so it must run first. setUp() resets state
 * before each test. tearDown() closes the opened activities and clears any Rx hook a test
 * installed.
 */
package net.cd1369.sjy.android.ui.fragment

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.ResolveInfo
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.model.LatLng
import io.reactivex.Observable
import io.reactivex.internal.operators.observable.ObservableSubscribeOn
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import net.cd1369.sjy.android.*
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.ui.activity.*
import net.cd1369.sjy.android.ui.dialog.PermissionDialog
import net.cd1369.sjy.android.util.LocationManager
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Grants both location permissions and sets the GPS last-known location that the shadow
 * LocationManager returns.
 */
fun grantAt(lat: Double, lng: Double) {
    shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(android.location.LocationManager::class.java))
        .setLastKnownLocation("gps", Location("gps").apply { latitude = lat; longitude = lng })
}

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val o = Opened()
    private lateinit var v: View
    private lateinit var map: BaiduMap
    private fun home(): HomeFragment {
        // Takes the activity's first fragment as the home tab; the cast fails if it is anything
        // else.
        val f = o.open(HomeActivity::class.java).get().fragments[0] as HomeFragment
        waitUntil { f.view != null }
        v = f.requireView()
        map = v.findViewById<MapView>(R.id.map_view).map
        return f
    }
    private fun click(id: Int) = v.findViewById<View>(id).performClick()

    @Before
    fun setUp() = fresh()

    @After
    fun tearDown() {
        o.close()
        RxJavaPlugins.reset()
    }

    @Test
    fun locationCentresOnceAndFindsArea() {
        grantAt(30.259, 120.13)
        home()
        // The first fix centres the map exactly on the granted location.
        assertEquals(LatLng(30.259, 120.13), map.mapStatus.target)
        // The lookup for this point must resolve to 杭州市 and store area 330100 as the last area.
        waitUntil { v.text(R.id.tv_map_city) == "杭州市" }
        assertEquals("330100", UserConfig.get().lastArea.id)
        // After idle(80) the map has moved to a second point and switched to satellite. That move
        // happens once: after a manual move to 0,0 and a long idle, the map stays where it was
        // put.
        idle(80)
        assertEquals(LatLng(30.2741, 120.1551), map.mapStatus.target)
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.mapType)
        map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 10f))
        idle(10_000)
        assertEquals(LatLng(0.0, 0.0), map.mapStatus.target)
        // Zoom buttons step one level each: 10 goes to 11, then two steps down give 9.
        click(R.id.ic_map_zoom_add)
        assertEquals(11f, map.mapStatus.zoom)
        click(R.id.ic_map_zoom_min)
        click(R.id.ic_map_zoom_min)
        assertEquals(9f, map.mapStatus.zoom)
        // The locate button recentres on the device location.
        click(R.id.ic_map_mine)
        assertEquals(LatLng(30.259, 120.13), map.mapStatus.target)
    }

    @Test
    fun permissionDialogThenRestoredArea() {
        // With no permission granted, the map starts from the saved area and the dialog offers to
        // open app settings.
        UserConfig.get().lastArea = AreaEntity("510100", "成都市", "C", 30.5728, 104.0668)
        val f = home()
        waitUntil { map.mapStatus.target == LatLng(30.5728, 104.0668) }
        assertEquals("成都市", v.text(R.id.tv_map_city))
        val d = f.childFragmentManager.findFragmentByTag("PermissionDialog") as PermissionDialog
        assertEquals("跳转权限设置", d.requireView().text(R.id.text_confirm))
        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + app.packageName))
        // Registers a resolver for the settings intent so the click can start it.
        shadowOf(app.packageManager).addResolveInfoForIntent(i, ResolveInfo())
        d.requireView().findViewById<View>(R.id.text_confirm).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
        grantAt(31.1, 121.1)
        // Returning to the foreground picks up the newly granted location, yet the saved area and
        // the map centre stay on the restored area.
        o.all[0].pause().stop().restart().resume()
        waitUntil { LocationManager.getLast() == LatLng(31.1, 121.1) }
        assertEquals("510100", UserConfig.get().lastArea.id)
        assertEquals(LatLng(30.5728, 104.0668), map.mapStatus.target)
    }

    @Test
    fun permissionDialogRequestsInApp() {
        // With rationale allowed for both permissions, the dialog asks in the app instead of
        // linking to settings.
        for (p in listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION)) shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(p, true)
        val f = home()
        val d = f.childFragmentManager.findFragmentByTag("PermissionDialog") as PermissionDialog
        assertEquals("授权", d.requireView().text(R.id.text_confirm))
        d.requireView().findViewById<View>(R.id.text_confirm).performClick()
        // The permission request is answered with -1, and the failure toast is expected.
        answer(o.all[0].get(), -1)
        idle()
        assertEquals("获取位置权限失败, 请系统设置-权限管理开启后重试", lastToast())
    }

    @Test
    fun placeSearchMovesOneMarker() {
        UserConfig.get().lastArea = AreaEntity("110100", "北京市", "B", 39.9042, 116.4074)
        home()
        val et = v.findViewById<EditText>(R.id.et_map_name)
        val rv = v.findViewById<RecyclerView>(R.id.rv_search)
        val imm = app.getSystemService(InputMethodManager::class.java)
        // Typing a single character shows the search group at once, but this keyword yields no
        // rows.
        et.setText("塔")
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.group).visibility)
        idle()
        assertEquals(0, rv.adapter!!.itemCount)
        // Each keyword returns exactly one result. Picking it hides the keyboard and the group,
        // zooms to 19, and leaves a single marker at the result that replaces the previous one.
        for ((key, at) in listOf("宫" to LatLng(39.9163, 116.3971), "园" to LatLng(39.9999, 116.2755))) {
            et.setText(key)
            waitUntil { rv.adapter!!.itemCount == 1 && rv.findViewHolderForAdapterPosition(0) != null }
            imm.showSoftInput(et, 0)
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertFalse(shadowOf(imm).isSoftInputVisible)
            assertEquals(View.GONE, v.findViewById<View>(R.id.group).visibility)
            assertEquals(19f, map.mapStatus.zoom)
            assertEquals(at, map.mapStatus.target)
            assertEquals(listOf(at), map.overlays.map { (it as Marker).position })
        }
        // Clearing the text hides the search group again.
        et.setText("")
        assertEquals(View.GONE, v.findViewById<View>(R.id.group).visibility)
    }

    @Test
    fun eyeLoadsFreeSpotsOnceAndOpensViewer() {
        // requests fail until the first load is done
        RxJavaPlugins.setOnObservableAssembly { if (it is ObservableSubscribeOn) Observable.error<Any>(IOException()) else it }
        // While the hook is set, every ObservableSubscribeOn assembled is replaced by an
        // IOException error, so the initial spot load fails with its toast. Removing the hook lets
        // the later iv_look tap load normally.
        home()
        idle(40)
        RxJavaPlugins.setOnObservableAssembly(null)
        val rv = v.findViewById<RecyclerView>(R.id.rv_temp)
        assertEquals("加载推荐景点失败!", lastToast())
        assertEquals(View.GONE, rv.visibility)
        click(R.id.iv_look)
        // The progress bar shows during the load and hides once rows appear. The button stays
        // selected while the list is visible.
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.pb_look).visibility)
        waitUntil { rv.visibility == View.VISIBLE && rv.findViewHolderForAdapterPosition(0) != null }
        assertEquals(View.GONE, v.findViewById<View>(R.id.pb_look).visibility)
        assertTrue(v.findViewById<View>(R.id.iv_look).isSelected)
        assertEquals(3, rv.adapter!!.itemCount)
        // Reads Glide's private model field from the view target tag to check the first row's
        // cover URL.
        val cover = rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_head)
            .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertEquals("https://example.com/scenic/1001.jpg", cover.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(cover))
        // Further taps toggle the list and the button's selected state.
        click(R.id.iv_look)
        assertEquals(View.GONE, rv.visibility)
        assertFalse(v.findViewById<View>(R.id.iv_look).isSelected)
        click(R.id.iv_look)
        assertEquals(View.VISIBLE, rv.visibility)
        idle()
        // Tapping a spot opens the VR viewer unpaid, titled with the spot's name.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val i = startedIntent(WebVRActivity::class.java)
        assertEquals("故宫博物院", i.getStringExtra("title"))
        assertFalse(i.getBooleanExtra("isPay", true))
    }
}
