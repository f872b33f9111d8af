/*
 * Drives a city-picker header with three parts: the current located city, the recent history
 * cities, and a retry-by-tap label. On construction it asks for location permissions, takes one
 * location event, turns its adCode into an AreaEntity and shows it. Any failure shows the retry
 * label. Picking the current city or a history city posts AreaSelectEvent and then backs out of
 * the activity. The owner should call onDestroy so the location subscription is disposed.
 */
package net.cd1369.sjy.android.ui.adapter

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.utils.Toasts
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.AreaCacheHelper
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.event.AreaSelectEvent
import net.cd1369.sjy.android.util.doClick
import net.cd1369.sjy.android.util.LocationManager
import org.greenrobot.eventbus.EventBus

/**
 * 包含三部分：当前城市，历史城市，点击定位
 */
class CityHeaderVH(val v: View) {
    /**
     * The view's context must be an AppCompatActivity, or this cast throws when the header is
     * built.
     */
    private val rxPermission: RxPermissions = RxPermissions(v.context as AppCompatActivity)
    /**
     * Blocks overlapping lookups. Success and showLocationError both clear it, so a later tap can
     * retry.
     */
    private var isLoadCurrent: Boolean = false
    private lateinit var mHistoryAdapter: HistoryAdapter
    private var mCurrent: AreaEntity? = null
    /**
     * The first denial stays silent. Later denials show a toast telling the user to enable the
     * permission.
     */
    private var showPermissionDialog = true
    /**
     * Holds only the location lookup, which is what onDestroy disposes.
     */
    private var mCurrentDis: Disposable? = null

    fun onDestroy() {
        mCurrentDis?.dispose()
    }

    init {
        showPermissionDialog = true
        v.findViewById<RecyclerView>(R.id.rv_history).apply {
            layoutManager = GridLayoutManager(v.context, 3)
            mHistoryAdapter = object : HistoryAdapter() {
                override fun onClickItem(item: AreaEntity) {
                    onSelectArea(item)
                }
            }
            adapter = mHistoryAdapter
        }
        // If a city is already known, a tap selects it. Otherwise the tap restarts the lookup,
        // which covers the "tap to retry" state.
        v.findViewById<LinearLayout>(R.id.ll_current).doClick {
            mCurrent?.run { onSelectArea(this) } ?: tryLoadCurrent()
        }
        tryLoadCurrent()
        tryLoadHistory()
    }

    private fun tryLoadHistory() {
        val data = UserConfig.get().areaHistory
        mHistoryAdapter.setNewData(data)

        // The history heading and list are hidden together when the saved history is null or
        // empty.
        v.findViewById<TextView>(R.id.tv_head_2).visibility =
            if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
        v.findViewById<RecyclerView>(R.id.rv_history).visibility =
            if (data.isNullOrEmpty()) View.GONE else View.VISIBLE
    }


    private fun tryLoadCurrent() {
        if (isLoadCurrent) return
        isLoadCurrent = true
        v.findViewById<TextView>(R.id.tv_current_name).text = "正在定位..."
        // RxPermissions emits true only when every requested permission is granted.
        rxPermission.request(*permissions).subscribe({
            if (it) {
                // take(1) uses only the first location event. The area lookup then runs, and the
                // UI update is moved to the main thread.
                mCurrentDis = LocationManager.globalLocEvent().take(1)
                    .flatMap { AreaCacheHelper.findAreaByCode(it.adCode) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        isLoadCurrent = false
                        mCurrent = it
                        v.findViewById<TextView>(R.id.tv_current_name).text = it.name
                        // The selected state marks the label as being in the error state, and it
                        // is cleared once a city is found.
                        v.findViewById<TextView>(R.id.tv_current_name).isSelected = false
                    }, {
                        showLocationError()
                    })
            } else {
                // The first denial flips the flag, so only a repeat denial reaches the toast.
                if (showPermissionDialog) {
                    showPermissionDialog = false
                } else {
                    Toasts.show("获取位置权限失败, 请系统-权限管理开启后重试")
                }
                showLocationError()
            }
        }, {
            showLocationError()
        })
    }

    private fun showLocationError() {
        isLoadCurrent = false
        v.findViewById<TextView>(R.id.tv_current_name).text = "点击重试"
        v.findViewById<TextView>(R.id.tv_current_name).isSelected = true
    }


    /**
     * The event is posted before the activity is backed out of.
     */
    private fun onSelectArea(item: AreaEntity) {
        EventBus.getDefault().post(AreaSelectEvent(item))
        (v.context as Activity).onBackPressed()
    }

    companion object {
        private val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }
}
