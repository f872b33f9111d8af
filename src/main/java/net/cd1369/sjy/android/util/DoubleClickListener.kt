/*
 * Click listener that reports two clicks landing within DoubleTime of each other.
 */
package net.cd1369.sjy.android.util

import android.view.View

import cn.wl.android.lib.utils.Times

abstract class DoubleClickListener : View.OnClickListener {
    private var lastTime = 0L
    override fun onClick(v: View?) {
        val instant = Times.current()
        // Clicks at 5000 and 5600 ms fire, but 5000 and 6200 do not. A third quick click fires
        // again because lastTime always moves forward.
        if (instant - lastTime < DoubleTime) {
            onDoubleClick(v!!)
        }
        lastTime = instant
    }

    abstract fun onDoubleClick(v: View)

    companion object {
        const val DoubleTime = 1000L
    }
}
