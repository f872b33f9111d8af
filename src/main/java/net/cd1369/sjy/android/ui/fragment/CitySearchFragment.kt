/*
 * Lists areas whose names match a search key and reports the chosen one to the rest of the app.
 * The first key comes in the arguments set by newInstance. Later keys arrive as a SearchKeyEvent,
 * which replaces the key and runs loadData again. Tapping a result posts AreaSelectEvent and
 * finishes the host activity.
 */
package net.cd1369.sjy.android.ui.fragment

import android.os.Bundle
import android.view.View
import cn.wl.android.lib.ui.BaseListFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.disposables.Disposable
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.AreaCacheHelper
import net.cd1369.sjy.android.event.AreaSelectEvent
import net.cd1369.sjy.android.event.SearchKeyEvent
import net.cd1369.sjy.android.ui.adapter.AreaItemAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CitySearchFragment: BaseListFragment() {
    private var mSearchKey: String = ""
    private var mSearchDis: Disposable? = null
    private lateinit var mItemAdapter: AreaItemAdapter

    override fun getLayoutResource(): Any {
        return R.layout.fragment_city_search
    }

    override fun createAdapter(): BaseQuickAdapter<*, *> {
        mItemAdapter = AreaItemAdapter()
        mItemAdapter.mListener = {
            EventBus.getDefault().post(AreaSelectEvent(it))
            mActivity.finish()
        }
        return mItemAdapter
    }

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
        // A missing argument leaves the key empty rather than null.
        mSearchKey = arguments?.getString("key") ?: ""
    }

    override fun initViewCreated(view: View, savedInstanceState: Bundle?) {
        eventBus.register(this)
    }

    /**
     * Empties the list without touching the key or any running search.
     */
    fun resetUI() {
        mItemAdapter.setNewData(null)
    }

    /**
     * Each call replaces the whole list with the filter result, so loadMore does not append pages.
     */
    override fun loadData(loadMore: Boolean) {
        super.loadData(loadMore)
        // Drop any search still running before starting a new one
        mSearchDis?.dispose()
        // Disposing first stops a slower, earlier filter from overwriting the list after a newer
        // key's results arrive.
        mSearchDis = bindListSubscribe(AreaCacheHelper.filterAreaByName(mSearchKey)) {
            mItemAdapter.setNewData(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearch(event: SearchKeyEvent) {
        mSearchKey = event.key
        loadData()
    }

    companion object {
        fun newInstance(key: String): CitySearchFragment {
            return CitySearchFragment().apply {
                this.arguments = Bundle().apply {
                    this.putString("key", key)
                }
            }
        }
    }
}
