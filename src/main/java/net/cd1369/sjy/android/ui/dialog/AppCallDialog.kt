/*
 * Shows a fixed dialog layout with only a close button, centered at 72% of the screen width.
 * showDialog creates it, shows it under the given tag and returns it; nothing is passed in or
 * reported back.
 */
package net.cd1369.sjy.android.ui.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

/**
 * 功能: app调用
 */

class AppCallDialog : DialogFragment() {

    companion object {
        fun showDialog(fragmentManager: FragmentManager, tag: String): AppCallDialog {
            val dialog = AppCallDialog()
            dialog.show(fragmentManager, tag)
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_app_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The close icon is the only wired control; tapping outside or pressing back also closes
        // the dialog, as set in onStart.
        doClick(this.view?.findViewById(R.id.image_close)) { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment starts and reapplies width, centering and background to the
        // dialog window; the !! below throws if the dialog has no window.
        dialog?.let {
            //取得window
            val window = it.window
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // For a screen 720 px wide, 720 × 0.72 = 518.4, which becomes 518 px.
            val width = (dm.widthPixels * 0.72).toInt() //宽度按比例显示
            //取得Params
            val params = window!!.attributes
            params.gravity = Gravity.CENTER // 设置位置
            //设定window属性
            window.attributes = params
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(R.color.colorTransparent)
            //其它属性设定
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)
        }
    }
}
