/*
 * Lists paid VR attractions in a paged two-column grid, reusing the free page's layout and
 * building on BaseListFragment's adapter and layout-manager hooks. Pull-to-refresh reloads through
 * loadData(false), and loadData appends or replaces items depending on loadMore. Tapping an item
 * goes through jumpToVR, which requires login and a server-side VIP check before WebVRActivity
 * opens with its paid flag set to true.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wl.android.lib.ui.BaseListFragment
import cn.wl.android.lib.utils.Times
import cn.wl.android.lib.utils.Toasts

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.AttractionEntity
import net.cd1369.sjy.android.ui.activity.LoginActivity
import net.cd1369.sjy.android.ui.activity.VipActivity
import net.cd1369.sjy.android.ui.activity.WebVRActivity
import net.cd1369.sjy.android.ui.adapter.VRAttractionAdapter

class VRPaidFragment : BaseListFragment() {

    override fun getLayoutResource(): Any = R.layout.fragment_vr_free

    /**
     * Two columns with horizontal scrolling disabled, matching the free page's grid.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return object : GridLayoutManager(mActivity, 2) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
    }

    lateinit var vrAdapter: VRAttractionAdapter

    /**
     * Stores the adapter in vrAdapter as well as returning it, so the data callback in loadData
     * reaches the same instance.
     */
    override fun createAdapter(): BaseQuickAdapter<*, *> {
        vrAdapter = object : VRAttractionAdapter() {
            override fun onItemClick(item: AttractionEntity) {
                jumpToVR(item)
            }
        }
        return vrAdapter
    }

    override fun initViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setRefreshHeader(ClassicsHeader(mActivity))
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).setHeaderHeight(60f)
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener {
            loadData(false)
        }
    }

    override fun loadData(loadMore: Boolean) {
        super.loadData(loadMore)
        // pageParam selects the page. The first callback stops whichever indicator matches
        // loadMore, finishing load-more or refresh. The second callback appends the page on
        // load-more or replaces the whole list on refresh.
        bindPageSubscribe(MyApi.user().obtainVRPaid(pageParam, null, null),
            loadMore, null, { refresh->
                if (loadMore){
                    requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishLoadMore()
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
                }
            }, { list ->
                if (loadMore) {
                    vrAdapter.addData(list)
                } else {
                    vrAdapter.setNewData(list)
                }
            })
    }

    /**
     * When not logged in, shows a toast and opens LoginActivity with no network call. When logged
     * in, asks obtainCheckVip: on true the VR page opens as paid. On false the cached user's
     * vipType is cleared and vipOverTime is set to the current time before it is written back, so
     * the local profile no longer reads as VIP. Then a toast shows and VipActivity opens.
     */
    private fun jumpToVR(item: AttractionEntity) {
        if (UserConfig.get().loginStatus) {
            bindDefaultSub(MyApi.user().obtainCheckVip(), mResponse = { result ->
                if (result) {
                    WebVRActivity.start(mActivity, item.name, item.vrPath, true)
                } else {
                    val user = UserConfig.get().user
                    user.vipType = null
                    user.vipOverTime = Times.current()
                    UserConfig.get().user = user
                    Toasts.show("您当前还不是会员")
                    VipActivity.start(mActivity)
                }
            })
        } else {
            Toasts.show("请先登录")
            LoginActivity.start(mActivity)
        }
    }

    override fun getLoadGone(): Boolean {
        return true
    }

    companion object {
        fun createFragment() = VRPaidFragment()
    }
}
