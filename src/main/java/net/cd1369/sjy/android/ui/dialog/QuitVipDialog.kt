/*
 * Shows a centered, screen-wide confirmation dialog built from dialog_quit_vip, whose confirm text
 * and close image pass taps to two optional callbacks. The host creates it through showDialog and
 * then assigns the callbacks. They are read only when a tap happens, so setting them after show
 * still works. Neither tap handler calls dismiss, and neither the back key nor a tap outside can
 * cancel the dialog.
 */
package net.cd1369.sjy.android.ui.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

class QuitVipDialog: DialogFragment() {
    var onConfirm: Runnable? = null
    var onDismiss: Runnable? = null
    /**
     * Wraps a Kotlin lambda so callers can set the callback without building a Runnable; a later
     * call replaces the earlier one.
     */
    fun setOnConfirm(block: () -> Unit) { onConfirm = Runnable(block) }
    fun setOnDismiss(block: () -> Unit) { onDismiss = Runnable(block) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_quit_vip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.text_confirm).doClick {
            onConfirm?.run()
        }
        view.findViewById<View>(R.id.image_close).doClick {
            onDismiss?.run()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window
            val dm = DisplayMetrics()
            // If the dialog has no activity, dm keeps its zero fields and the window is laid out
            // with width 0.
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            val width = dm.widthPixels
            val layoutParams: WindowManager.LayoutParams = window!!.attributes
            layoutParams.gravity = Gravity.CENTER
            window.attributes = layoutParams
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(R.color.colorTransparent)
            it.setCanceledOnTouchOutside(false)
            it.setCancelable(false)
        }
    }

    companion object {
        fun showDialog(fragmentManager: FragmentManager, tag: String): QuitVipDialog {
            val dialog = QuitVipDialog()
            dialog.show(fragmentManager, tag)
            return dialog
        }
    }
}
