/*
 * Gives fragments a fixed creation order and view-bound helpers: onCreateView calls
 * beforeCreateView and wraps the layout in a FrameLayout, then onViewCreated runs
 * onContentCreated, which calls initViewCreated and then loadData. Subscriptions made through bind
 * are held in one CompositeDisposable that onDestroyView clears, so they end with the view while
 * the fragment may live on. The wrapping frame lets showLoading lay a loading view over the
 * content and showContent hide it.
 */
package cn.wl.android.lib.ui

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import cn.wl.android.lib.R
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * Page base: beforeCreateView, the layout of getLayoutResource, initViewCreated, then loadData.
 * Streams bound here end with the page's view.
 */
abstract class BaseFragment : Fragment() {
    val mActivity: Activity get() = requireActivity()
    val mFragment: Fragment get() = this
    val eventBus: EventBus = EventBus.getDefault()
    val rxPermission by lazy { RxPermissions(this) }

    private val viewDisposables = CompositeDisposable()
    private var loadingView: View? = null

    protected open fun getLayoutResource(): Any? = null

    open fun beforeCreateView(savedInstanceState: Bundle?) {}

    abstract fun initViewCreated(view: View, savedInstanceState: Bundle?)

    open fun loadData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        beforeCreateView(savedInstanceState)
        // null or any other value gives no view, so onViewCreated, initViewCreated and loadData
        // never run.
        val content = when (val layout = getLayoutResource()) {
            is Int -> inflater.inflate(layout, container, false)
            is View -> layout
            else -> return null
        }
        // the loading view goes over the content in this frame
        return FrameLayout(inflater.context).apply { addView(content) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onContentCreated(view, savedInstanceState)
    }

    protected open fun onContentCreated(view: View, savedInstanceState: Bundle?) {
        initViewCreated(view, savedInstanceState)
        loadData()
    }

    fun showLoading() {
        // Does nothing while there is no view or the view was not built by onCreateView.
        val frame = view as? FrameLayout ?: return
        // Inflated once per view and added last to the frame, so it lies over the content;
        // onDestroyView drops it so a new view gets its own.
        val loading = loadingView ?: layoutInflater.inflate(R.layout.wl_loading, frame, false)
            .also { loadingView = it; frame.addView(it) }
        loading.visibility = View.VISIBLE
    }

    fun showContent() {
        loadingView?.visibility = View.GONE
    }

    fun timerDelay(delay: Long, block: Runnable): Disposable =
        bind(Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe { block.run() })

    /**
     * Answers on the main thread while the view lives; errors go to doError, else a toast.
     */
    fun <T> bindSubscribe(
        observable: Observable<T>,
        doError: ((Throwable) -> Unit)? = null,
        doNext: (T) -> Unit
    ): Disposable = bind(observable.observeOn(AndroidSchedulers.mainThread())
        .subscribe(doNext, { doError?.invoke(it) ?: it.toast() }))

    fun <T> bindDefaultSub(
        observable: Observable<T>,
        doError: ((Throwable) -> Unit)? = null,
        mResponse: ((T) -> Unit)? = null,
        doNext: ((T) -> Unit)? = null
    ): Disposable = bindSubscribe(observable, doError) {
        mResponse?.invoke(it)
        doNext?.invoke(it)
    }

    fun <T> Observable<T>.bindDefaultSub(doNext: (T) -> Unit): Disposable =
        bindSubscribe(this, doNext = doNext)

    private fun bind(disposable: Disposable): Disposable = disposable.also { viewDisposables.add(it) }

    override fun onDestroyView() {
        // clear, not dispose, so the same container accepts subscriptions again when the view is
        // created anew.
        viewDisposables.clear()
        loadingView = null
        if (eventBus.isRegistered(this)) eventBus.unregister(this)
        super.onDestroyView()
    }
}
