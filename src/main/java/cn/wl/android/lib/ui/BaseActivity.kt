/*
 * Gives screens a fixed creation order and lifecycle-bound helpers: onCreate calls
 * beforeCreateView, sets the layout, then onContentCreated, which subclasses can widen around
 * initViewCreated. Timers, countdowns and request subscriptions go through bindDestroy, so they
 * stop when the screen is destroyed, and request subscriptions hide the one shared loading dialog
 * when they end. onDestroy dismisses that dialog and unregisters the screen from the EventBus.
 */
package cn.wl.android.lib.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import cn.wl.android.lib.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

/**
 * Screen base: beforeCreateView, the layout of getLayoutResource, then initViewCreated.
 */
abstract class BaseActivity : BaseCommonActivity() {
    @JvmField
    protected val mActivity: BaseActivity = this

    val eventBus: EventBus = EventBus.getDefault()

    private var loadingAlert: Dialog? = null

    /**
     * A layout id or a View.
     */
    protected open fun getLayoutResource(): Any? = null

    protected open fun beforeCreateView(savedInstanceState: Bundle?) {}

    protected abstract fun initViewCreated(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeCreateView(savedInstanceState)
        // Any other value, null included, sets no content, and initViewCreated still runs.
        when (val layout = getLayoutResource()) {
            is Int -> setContentView(layout)
            is View -> setContentView(layout)
        }
        onContentCreated(savedInstanceState)
    }

    protected open fun onContentCreated(savedInstanceState: Bundle?) {
        initViewCreated(savedInstanceState)
    }

    /**
     * The block runs on the main thread after delay milliseconds, unless the screen is destroyed
     * first.
     */
    fun timerDelay(delay: Long, block: Runnable): Disposable =
        Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .compose(bindDestroy())
            .subscribe { block.run() }

    /**
     * Ticks seconds, seconds - 1, ..., 0, one a second.
     */
    fun countdown(seconds: Int, onTick: (Long) -> Unit): Disposable =
        Observable.intervalRange(0, seconds + 1L, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .map { seconds - it }
            .compose(bindDestroy())
            .subscribe(onTick)

    fun showLoadingAlert(msg: String) {
        // The dialog is built once and reused, later calls only change its text; the back key
        // cannot dismiss it.
        val alert = loadingAlert ?: Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.wl_loading_alert)
            setCancelable(false)
            window?.setBackgroundDrawableResource(android.R.color.transparent)
        }.also { loadingAlert = it }
        alert.findViewById<TextView>(R.id.text_loading).text = msg
        alert.show()
    }

    fun hideLoadingAlert() {
        loadingAlert?.dismiss()
    }

    /**
     * Answers on the main thread until the screen is destroyed; errors go to doError, else a toast.
     */
    fun <T> bindDefaultSub(
        observable: Observable<T>,
        doError: ((Throwable) -> Unit)? = null,
        mResponse: ((T) -> Unit)? = null,
        doNext: ((T) -> Unit)? = null
    ): Disposable = observable.observeOn(AndroidSchedulers.mainThread())
        .compose(bindDestroy())
        .doFinally { hideLoadingAlert() }
        .subscribe({
            // mResponse runs before doNext for each item.
            mResponse?.invoke(it)
            doNext?.invoke(it)
        }, { doError?.invoke(it) ?: it.toast() })

    fun <T> Observable<T>.bindDefaultSub(doNext: (T) -> Unit): Disposable =
        bindDefaultSub(this, doNext = doNext)

    override fun onDestroy() {
        // Dismissed here so a dialog still showing is closed along with the screen.
        loadingAlert?.dismiss()
        if (eventBus.isRegistered(this)) eventBus.unregister(this)
        super.onDestroy()
    }
}
