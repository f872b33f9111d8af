package net.cd1369.sjy.android.util

import android.view.View

/**
 * Runs block with the view on each click; a null view is left alone.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> T?.doClick(block: (T) -> Unit) {
    this?.setOnClickListener { block(it as T) }
}

@JvmName("doClickOn")
fun doClick(view: View?, block: (View) -> Unit) = view.doClick(block)
