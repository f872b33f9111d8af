/*
 * Sets up the rv_content list with the subclass's layout manager and adapter before
 * initViewCreated runs, then calls loadData(false) once after it; a layout without rv_content
 * leaves rvContent null and still loads.
 */
package cn.wl.android.lib.ui

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.R
import com.chad.library.adapter.base.BaseQuickAdapter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A screen whose layout holds the list rv_content; the list is set up before initViewCreated and
 * loaded after it.
 */
abstract class BaseListActivity : BaseActivity() {
    var rvContent: RecyclerView? = null

    abstract fun createAdapter(): BaseQuickAdapter<*, *>

    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    open fun loadData(loadMore: Boolean) {}

    override fun onContentCreated(savedInstanceState: Bundle?) {
        rvContent = findViewById<RecyclerView>(R.id.rv_content)?.apply {
            layoutManager = createLayoutManager()
            adapter = createAdapter()
        }
        super.onContentCreated(savedInstanceState)
        loadData(false)
    }

    /**
     * No error handler is passed, so a failure always shows the toast message.
     */
    fun <T> bindListSubscribe(observable: Observable<List<T>>, doNext: (List<T>) -> Unit): Disposable =
        bindDefaultSub(observable, doNext = doNext)
}
