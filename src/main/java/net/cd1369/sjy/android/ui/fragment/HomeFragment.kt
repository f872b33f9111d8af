/*
 * Runs the home screen: a satellite map with a city label, a place-search box and a toggleable
 * grid of recommended scenic spots. initViewCreated wires the views, restores the last saved area
 * through initMap and then asks for location permission. Once permission is granted, autoLocation
 * listens for location fixes. It centers the map on the first fix and resolves an area from the
 * fix's adCode when none is set. Areas also arrive through EventBus in onSelectArea, and every
 * area change goes through updateArea. The flags isMoveLocation and isNeedLoadCurrent keep
 * location fixes from overriding a map position or area that is already set.
 */
package net.cd1369.sjy.android.ui.fragment

import android.Manifest
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wl.android.lib.ui.BaseFragment
import cn.wl.android.lib.utils.Toasts
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_home.*
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.AreaCacheHelper
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.data.entity.AttractionEntity
import net.cd1369.sjy.android.event.AreaSelectEvent
import net.cd1369.sjy.android.ui.activity.CityActivity
import net.cd1369.sjy.android.ui.adapter.PoiAdapter
import net.cd1369.sjy.android.ui.adapter.ScenicTempAdapter
import net.cd1369.sjy.android.ui.dialog.PermissionDialog
import net.cd1369.sjy.android.util.GeoHelper
import net.cd1369.sjy.android.util.LocationManager
import net.cd1369.sjy.android.util.PoiManager
import net.cd1369.sjy.android.util.doClick
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    companion object {
        /**
         * tryCheckPermission only counts permission as granted when both entries are granted.
         */
        private val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        fun createFragment(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * Set when the user is sent to the app settings screen, so that onStart checks permission once
     * more on return.
     */
    private var needCheckPermission = false

    /**
     * Disposes any earlier location subscription first, so repeated calls from the permission
     * dialog or onStart keep only one listener.
     */
    fun autoLocation() {
        mLocationDis?.dispose()
        mLocationDis = bindSubscribe(LocationManager.globalLocEvent(), doError = {}, doNext = {
            if (!isMoveLocation) {
                isMoveLocation = true
                moveToMine(LatLng(it.latitude, it.longitude))
            }
            if (mAreaEntity == null && isNeedLoadCurrent) {
                tryLoadArea(it.adCode)
            }

        })
    }

    private var mLocationDis: Disposable? = null

    private var isMoveLocation = false

    private var isNeedLoadCurrent = true

    /**
     * Persists the area and resets the search state. setText("") fires afterTextChanged, so
     * requestSearch("") hides the result panel.
     */
    private fun updateArea(area: AreaEntity) {
        this.mAreaEntity = area
        UserConfig.get().setLastArea(area)
        tv_map_city.text = area.name
        et_map_name.setText("")
        mPoiAdapter?.setNewData(null)
        mSelectIcon?.remove()
        mSelectIcon = null
        val latLng = area.latLng
        if (latLng != null) {
            isMoveLocation = true
            isNeedLoadCurrent = false
            // The map is read inside the delayed block, so this works when initMap calls it before
            // mMapController is assigned.
            timerDelay(80) {
                val mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng)
                mMapController?.setMapStatus(mapStatusUpdate)
            }
        } else {
            mGeoDis?.dispose()
            // With no coordinates, the area name is geocoded. On a non-EMPTY result the
            // coordinates are written back and saved again, so the next update takes the direct
            // branch. On EMPTY the map stays where it is.
            mGeoDis = bindSubscribe(GeoHelper.getGeo(area.name, area.name), doNext = {
                if (GeoHelper.EMPTY != it) {
                    area.lat = it.latitude
                    area.lng = it.longitude
                    UserConfig.get().setLastArea(area)
                    isMoveLocation = true
                    val mapStatusUpdate = MapStatusUpdateFactory.newLatLng(area.latLng)
                    mMapController?.setMapStatus(mapStatusUpdate)
                }
            })
        }
    }

    private fun tryLoadArea(adCode: String) {
        // Cleared before the request, so location fixes arriving while the lookup is pending do
        // not start another one.
        isNeedLoadCurrent = false
        mAreaDis?.dispose()
        mAreaDis = bindDefaultSub(AreaCacheHelper.findAreaByCode(adCode), doNext = {
            updateArea(it)
        })
    }

    private var mGeoDis: Disposable? = null
    private var mAreaDis: Disposable? = null

    override fun onStart() {
        super.onStart()
        if (needCheckPermission) {
            needCheckPermission = false
            tryCheckPermission()
        }
    }

    private fun tryCheckPermission() {
        // If either permission is missing, the rationale flag is fetched and handed to
        // PermissionDialog.
        if (rxPermission.isGranted(permissions[0]) && rxPermission.isGranted(permissions[1])) {
            autoLocation()
        } else {
            bindDefaultSub(rxPermission.shouldShowRequestPermissionRationale(mActivity, *permissions), doNext = {
                if (needCheckDialog) {
                    needCheckDialog = false
                    val dialog = PermissionDialog.showDialog(childFragmentManager, it, "PermissionDialog")
                    dialog.setOnConfirm {
                        // Here it is the dialog's confirm result, which shadows the rationale
                        // flag. True requests the permissions at runtime; false opens app settings
                        // and arms the recheck in onStart.
                        if (it) {
                            bindDefaultSub(rxPermission.request(*permissions), doNext = {
                                if (!it) {
                                    Toasts.show("获取位置权限失败, 请系统设置-权限管理开启后重试")
                                } else {
                                    autoLocation()
                                }
                            })
                        } else {
                            needCheckPermission = true
                            PermissionUtils.launchAppDetailsSettings()
                        }
                    }
                }
            })
        }
    }

    private var needCheckDialog = true

    override fun getLayoutResource(): Any = R.layout.fragment_home

    private var mTempAdapter: ScenicTempAdapter? = null

    /**
     * map_view.onCreate must run before initMap reads map_view.map. tryCheckPermission runs last,
     * after the map controller exists.
     */
    override fun initViewCreated(view: View, savedInstanceState: Bundle?) {
        eventBus.register(this)
        map_view.onCreate(mActivity, savedInstanceState)

        rv_temp.layoutManager = GridLayoutManager(mActivity, 3)
        rv_temp.adapter = ScenicTempAdapter().apply { mTempAdapter = this }

        // The button toggles the grid. Showing it goes through loadTestScenic, which fetches only
        // when nothing is cached yet.
        iv_look.doClick {
            if (rv_temp.visibility == View.VISIBLE) {
                iv_look.isSelected = false
                rv_temp.visibility = View.GONE
            } else {
                loadTestScenic()
            }
        }

        ll_map_city.doClick {
            CityActivity.start(mActivity)
        }

        view_mask.doClick {
            group.visibility = View.GONE
        }

        // Every edit starts a new search. requestSearch disposes the previous one, so only the
        // latest query fills the list.
        et_map_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val txt = s?.toString() ?: ""
                requestSearch(txt)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        iv_search.doClick {
            // Clears old results before running the search again.
            mPoiAdapter?.setNewData(null)
            requestSearch(et_map_name.text.toString())
        }

        ic_map_mine.doClick {
            LocationManager.getLast()?.let {
                moveToMine(it, true)
            }
        }

        ic_map_zoom_add.doClick {
            mMapController?.animateMapStatus(MapStatusUpdateFactory.zoomIn())
        }

        ic_map_zoom_min.doClick {
            mMapController?.animateMapStatus(MapStatusUpdateFactory.zoomOut())
        }

        et_map_name.doClick {
            mPoiAdapter?.let {
                // The result panel is reopened only when there is query text and at least one
                // cached result.
                if (et_map_name.text.toString().isNotEmpty() && !it.data.isNullOrEmpty()) {
                    group.visibility = View.VISIBLE
                }
            }
        }

        rv_search.layoutManager = LinearLayoutManager(mActivity)
        rv_search.adapter = object : PoiAdapter() {
            override fun onClickItem(item: PoiInfo) {
                KeyboardUtils.hideSoftInput(mActivity)
                group.visibility = View.GONE
                val map = mMapController ?: return
                // Zooms to level 19 on the picked place and then moves the single selection marker
                // there.
                map.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(item.location, 19f))
                move2SelectPoint(item.location)
            }
        }.apply { mPoiAdapter = this }
        // The first fetch of recommended spots is deferred with timerDelay.
        timerDelay(40) { loadTestScenic() }
        initMap()
        tryCheckPermission()
    }

    private var mMapController: BaiduMap? = null

    private var mSelectIcon: Marker? = null

    /**
     * One marker is reused: it is created on the first pick and only moved after that. updateArea
     * removes it and resets the field.
     */
    private fun move2SelectPoint(latLng: LatLng) {
        if (mSelectIcon == null) {
            val markerOptions = MarkerOptions()
                    .position(latLng)
                    .icon(getLocationIcon())
                    .anchor(0.5f, 1.0f)
            mSelectIcon = mMapController?.addOverlay(markerOptions) as Marker?
        } else {
            mSelectIcon?.position = latLng
        }
    }

    private fun getLocationIcon(): BitmapDescriptor {
        // Builds a 32dp square bitmap each call; it is only called when the marker is first
        // created.
        return BitmapDescriptorFactory.fromBitmap(ImageUtils.getBitmap(R.mipmap.ic_location_marker, ConvertUtils.dp2px(32f), ConvertUtils.dp2px(32f)))
    }

    private fun initMap() {
        // The area is restored before mMapController is set; the delayed centering in updateArea
        // still reaches the map.
        UserConfig.get().lastArea?.let {
            updateArea(it)
        }
        map_view.showScaleControl(false)
        map_view.showZoomControls(false)
        mMapController = map_view.map
        val mapController = mMapController ?: return
        val uiSettings = mapController.uiSettings
        uiSettings.isOverlookingGesturesEnabled = false //禁用俯视手势
        uiSettings.isRotateGesturesEnabled = false
        mapController.setMapType(BaiduMap.MAP_TYPE_SATELLITE) // 设置卫星图
        mapController.setCompassEnable(false)
        mapController.isMyLocationEnabled = true
        mapController.isBuildingsEnabled = false // 设置隐藏楼层数据
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onDestroyView() {
        // The map view is destroyed before the base class tears down the view.
        map_view.onDestroy()
        super.onDestroyView()
    }

    private fun showScenicLoading(show: Boolean) {
        // The spinner replaces the toggle button while loading.
        iv_look.visibility = if (show) View.GONE else View.VISIBLE
        pb_look.visibility = if (show) View.VISIBLE else View.GONE
    }

    private var mAreaEntity: AreaEntity? = null

    private val mTempScenic = mutableListOf<AttractionEntity>()

    private var mPoiAdapter: PoiAdapter? = null

    private var mSearchDis: Disposable? = null

    private fun loadTestScenic() {
        // The cache counts as filled only when non-empty, so an empty or failed response leads to
        // a new fetch on the next tap.
        if (mTempScenic.isEmpty()) {
            showScenicLoading(true)
            // On error the spinner is hidden and the toggle is deselected. On success the cache,
            // adapter and grid are filled and the toggle is selected.
            bindDefaultSub(MyApi.user().obtainVRFree(), doError = {
                showScenicLoading(false)
                iv_look.isSelected = false
                Toasts.show("加载推荐景点失败!")
            }, doNext = {
                showScenicLoading(false)
                mTempScenic.clear()
                mTempScenic += it
                mTempAdapter?.setNewData(it)
                rv_temp.visibility = View.VISIBLE
                iv_look.isSelected = true
            })
        } else {
            rv_temp.visibility = View.VISIBLE
            iv_look.isSelected = true
        }
    }

    private fun requestSearch(key: String) {
        mSearchDis?.dispose()

        // The result panel is visible exactly when the key is non-empty. An empty key also stops
        // here after the previous search has been cancelled.
        group.visibility = if (key.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        if (key.isEmpty()) return

        // With no area set, the search runs with an empty area string.
        var area = mAreaEntity?.name ?: ""

        // Removes the trailing suffix before it is passed to PoiManager as the area.
        if (area.endsWith("(辖区)")) {
            area = area.replace("(辖区)", "")
        } else if (area.endsWith("(辖县)")) {
            area = area.replace("(辖县)", "")
        }

        // Results are switched to the main thread before they reach the adapter.
        mSearchDis = bindSubscribe(PoiManager.search(area, key).observeOn(AndroidSchedulers.mainThread()), doNext = {
            val allPoi = it.allPoi
            mPoiAdapter?.setNewData(allPoi)
        })
    }

    /**
     * anim=false jumps instantly, as on the first location fix; anim=true animates, as for the
     * my-location button.
     */
    private fun moveToMine(latLng: LatLng, anim: Boolean = false) {
        mMapController?.let {
            val mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng)
            if (anim) {
                it.animateMapStatus(mapStatusUpdate)
            } else {
                it.setMapStatus(mapStatusUpdate)
            }
        }
    }

    /**
     * Delivered on the main thread. The area is applied through updateArea and then added to the
     * area history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectArea(event: AreaSelectEvent) {
        val area = event.area
        updateArea(area)
        UserConfig.get().addAreaHistory(area)
    }

}
