/*
 * Shows a two-column grid of free VR attractions with pull-to-refresh, loading the list from
 * MyApi.user().obtainVRFree(). A tapped item opens in WebVRActivity with its paid flag set to
 * false. initViewCreated sets up the refresh header, grid and adapter, and loadData then fills the
 * adapter and closes the refresh indicator.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wl.android.lib.ui.BaseFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.data.entity.AttractionEntity
import net.cd1369.sjy.android.ui.activity.WebVRActivity
import net.cd1369.sjy.android.ui.adapter.VRAttractionAdapter

class VRFreeFragment : BaseFragment() {

    override fun getLayoutResource(): Any = R.layout.fragment_vr_free

    /**
     * True until the first pull-to-refresh and false from then on, so later loads skip the full
     * loading state and rely on the refresh header instead.
     */
    private var needLoading = true

    /**
     * Assigned in initViewCreated. The loadData callback uses it, so a response arriving before
     * that assignment would throw.
     */
    private lateinit var vrAdapter: VRAttractionAdapter

    override fun initViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setRefreshHeader(ClassicsHeader(mActivity))
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).setHeaderHeight(60f)
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener {
            needLoading = false
            loadData()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_content).layoutManager =
            object : GridLayoutManager(mActivity, 2) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }
            }
        vrAdapter = object : VRAttractionAdapter() {
            override fun onItemClick(item: AttractionEntity) {
                WebVRActivity.start(mActivity, item.name, item.vrPath, false)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_content).adapter = vrAdapter
    }

    override fun loadData() {
        super.loadData()
        if (needLoading)
            showLoading()
        // On success the whole list is replaced with setNewData, so a refresh never duplicates
        // items.
        bindSubscribe(MyApi.user().obtainVRFree()) { list ->
            showContent()
            vrAdapter.setNewData(list)
            requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
        }
    }

    companion object {
        fun createFragment() = VRFreeFragment()
    }
}
