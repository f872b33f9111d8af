/*
 * Ends streams bound with bindDestroy and runs the actions queued by doOnDestroy when the activity
 * is destroyed, and hands onActivityResult to a lazily built RxResult for IRxOption callers.
 */
package cn.wl.android.lib.ui

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import cn.wl.android.lib.ui.internal.IRxOption
import cn.wl.android.lib.utils.result.RxResult
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.CompletableSubject

/**
 * An activity that ends its streams and runs its destroy actions when it is destroyed.
 */
open class BaseCommonActivity : AppCompatActivity(), IRxOption {
    private val destroyed = CompletableSubject.create()
    private val destroyActions = mutableListOf<() -> Unit>()
    private val mRxResult by lazy { RxResult(this) }

    fun doOnDestroy(block: () -> Unit) {
        destroyActions += block
    }

    /**
     * A stream bound after destruction ends at once, since the subject keeps its completion.
     */
    fun <T> bindDestroy(): ObservableTransformer<T, T> =
        ObservableTransformer { it.takeUntil(destroyed.toObservable<Any>()) }

    override fun getOptionContext(): Context = this

    override fun getRxResult(): RxResult = mRxResult

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mRxResult.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Completed first, so bound streams stop before the queued actions run; the queue is then
        // emptied.
        destroyed.onComplete()
        destroyActions.forEach { it() }
        destroyActions.clear()
        super.onDestroy()
    }
}
