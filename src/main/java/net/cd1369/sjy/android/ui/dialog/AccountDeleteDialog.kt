/*
 * Shows a cancel/confirm dialog from the account delete layout, centered at 72% of the screen
 * width. showDialog builds it, shows it under the caller's tag and returns the instance, so the
 * caller attaches the confirm action through setOnConfirm on that instance. Cancel dismisses the
 * dialog, while confirm only runs the callback and leaves closing to it.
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

class AccountDeleteDialog : DialogFragment() {

    var onConfirm: Runnable? = null
    /**
     * Wraps the lambda so Kotlin callers can pass a block; if nothing is set, confirm does nothing
     * because of the safe call.
     */
    fun setOnConfirm(block: () -> Unit) { onConfirm = Runnable(block) }

    companion object {
        fun showDialog(fragmentManager: FragmentManager, tag: String): AccountDeleteDialog {
            val dialog = AccountDeleteDialog()
            dialog.show(fragmentManager, tag)
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_account_delete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doClick(this.view?.findViewById(R.id.text_cancel)) { dismiss() }
        doClick(this.view?.findViewById(R.id.text_confirm)) { onConfirm?.run() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            //取得window
            val window = it.window
            val dm = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(dm)
            // On a display 1080 px wide, 1080 × 0.72 = 777.6, which is truncated to 777 px; the
            // height follows the content.
            val width = (dm.widthPixels * 0.72).toInt() //宽度按比例显示
            //取得Params
            val params = window!!.attributes
            params.gravity = Gravity.CENTER // 设置位置
            //设定window属性
            window.attributes = params
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            // The transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawableResource(R.color.colorTransparent)
            //其它属性设定
            it.setCanceledOnTouchOutside(true)
            it.setCancelable(true)
        }
    }
}
