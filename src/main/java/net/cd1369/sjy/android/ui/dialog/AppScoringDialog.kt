/*
 * Shows a rating prompt with a close icon and a score button, centered at 72% of the screen width.
 * The score button opens nothing: it only shows a toast saying the app is not listed yet, and the
 * dialog stays open. showDialog creates the instance, shows it under the caller's tag and returns
 * it.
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
import cn.wl.android.lib.utils.Toasts
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

/**
 * 功能: app评分弹框
 */

class AppScoringDialog : DialogFragment() {

    companion object {
        fun showDialog(fragmentManager: FragmentManager, tag: String): AppScoringDialog {
            val dialog = AppScoringDialog()
            dialog.show(fragmentManager, tag)
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_app_scoring, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doClick(this.view?.findViewById(R.id.image_close)) { dismiss() }
        doClick(this.view?.findViewById(R.id.text_score)) {
            Toasts.show("应用暂未上架，敬请期待")
        }

    }

    override fun onStart() {
        super.onStart()
        // Applied on every start, so the sizing is restored each time the fragment comes back to
        // the foreground.
        dialog?.let {
            //取得window
            val window = it.window
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // The width is truncated toward zero: 1440 px × 0.72 = 1036.8, which becomes 1036 px.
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
            // Touching outside the dialog and pressing the back key both close it without going
            // through the close icon.
            it.setCancelable(true)
        }
    }
}
