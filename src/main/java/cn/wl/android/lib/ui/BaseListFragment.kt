/*
 * Builds the adapter and the rv_content list before initViewCreated and drives paged loading
 * through pageParam. loadData sets the page to ask for, and bindPageSubscribe hands that page's
 * items to doNext and tells the adapter whether more can come.
 */
package cn.wl.android.lib.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.R
import cn.wl.android.lib.core.Page
import cn.wl.android.lib.core.PageParam
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A page whose layout holds the list rv_content. A paged list asks for page 1 on refresh and for
 * the next page when its end is shown, until a page comes back short.
 */
abstract class BaseListFragment : BaseFragment() {
    var rvContent: RecyclerView? = null
    val pageParam = PageParam()

    private var listAdapter: BaseQuickAdapter<*, *>? = null
    private var loadedPage = 0

    abstract fun createAdapter(): BaseQuickAdapter<*, *>

    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(mActivity)

    /**
     * Whether the list's end hides once there is nothing more to load.
     */
    open fun getLoadGone(): Boolean = false

    override fun loadData() = loadData(false)

    open fun loadData(loadMore: Boolean) {
        // pageParam.page must be set before bindPageSubscribe reads it; with page 3 loaded, a
        // load-more asks for 4 and a refresh for 1.
        pageParam.page = if (loadMore) loadedPage + 1 else 1
    }

    override fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        listAdapter = createAdapter()
        rvContent = view.findViewById<RecyclerView>(R.id.rv_content)?.apply {
            layoutManager = createLayoutManager()
            adapter = listAdapter
        }
        super.onContentCreated(view, savedInstanceState)
    }

    fun <T> bindListSubscribe(observable: Observable<List<T>>, doNext: (List<T>) -> Unit): Disposable =
        bindSubscribe(observable, doNext = doNext)

    fun <T> bindPageSubscribe(
        observable: Observable<Page<T>>,
        loadMore: Boolean,
        doError: ((Throwable) -> Unit)?,
        doFinish: ((Boolean) -> Unit)?,
        doNext: (List<T>) -> Unit
    ): Disposable {
        // Throws before onContentCreated has built the adapter.
        val adapter = listAdapter!!
        adapter.setOnLoadMoreListener({ loadData(true) }, rvContent)
        val size = pageParam.size
        // Read at call time, so loadedPage records the page this request asked for.
        val page = pageParam.page
        return bindSubscribe(observable, {
            // loadedPage stays as it was, so the next load-more asks for the same page; doFinish
            // gets true for a refresh, false for a load-more.
            adapter.loadMoreFail()
            doFinish?.invoke(!loadMore)
            doError?.invoke(it) ?: it.toast()
        }) {
            loadedPage = page
            doNext(it.list)
            // A short page is the end: with size 10, 7 items stop loading more, exactly 10 keep it
            // on.
            if (it.list.size < size) adapter.loadMoreEnd(getLoadGone()) else adapter.loadMoreComplete()
            doFinish?.invoke(!loadMore)
        }
    }
}
