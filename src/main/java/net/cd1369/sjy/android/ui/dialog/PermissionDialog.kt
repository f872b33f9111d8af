/*
 * Shows a centered dialog that explains how to grant the location permission, with a cancel button
 * and a confirm button whose label and hint depend on canRequest. onViewCreated reads canRequest
 * once to fill in the confirm label, the title steps and the hint, so it must be set before the
 * view is created. showDialog sets it before calling show for this reason. Confirm dismisses the
 * dialog first and then runs onConfirm, while cancel, the back key or an outside tap only dismiss
 * it.
 */
package net.cd1369.sjy.android.ui.dialog

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.wl.android.lib.utils.SpanUtils
import com.blankj.utilcode.util.AppUtils
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

class PermissionDialog : DialogFragment() {
    /**
     * Runs only from the confirm button, after dismiss(); cancelling never runs it.
     */
    var onConfirm: Runnable? = null
    fun setOnConfirm(block: () -> Unit) { onConfirm = Runnable(block) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_permission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_cancel).doClick { dismiss() }
        view.findViewById<TextView>(R.id.text_confirm).apply {
            // The label comes from canRequest, which switches between two fixed texts.
            text = getActionText()
        }
        view.findViewById<TextView>(R.id.text_title).apply {
            text = getMessage()
        }
        // The hint puts the same action label inside quotes, so it always matches the confirm
        // button's text.
        view.findViewById<TextView>(R.id.text_hint).text = getHintText()
        view.findViewById<TextView>(R.id.text_confirm).doClick {
            dismiss()
            onConfirm?.run()
        }
    }

    private fun getHintText(): String {
        return if (canRequest) {
            "也可以点击下方\"${getActionText()}\", 快速授权"
        } else {
            "也可以点击下方\"${getActionText()}\", 跳转系统权限界面"
        }
    }

    /**
     * Chooses between the two sets of wording for the label, hint and steps. It is only read while
     * the view is being built, so changing it later does not update the texts already shown.
     */
    var canRequest = false
    private fun getMessage(): CharSequence {
        return if (canRequest) {
            SpanUtils.getBuilder("1.点击设置, 进入应用管理界面")
                .append("\n2.选择\"${AppUtils.getAppName()}\", 进入应用详情界面")
                .append("\n3.进入权限管理>定位(获取位置信息), 选择\"始终允许\"")
                .create()
        } else {
            // Shows the same three steps as the other branch, followed by an empty trailing
            // segment set to font size 12.
            SpanUtils.getBuilder("1.点击设置, 进入应用管理界面")
                .append("\n2.选择\"${AppUtils.getAppName()}\", 进入应用详情界面")
                .append("\n3.进入权限管理>定位(获取位置信息), 选择\"始终允许\"")
                .append("")
                .setFontSize(12)
                .create()
        }

    }

    private fun getActionText(): CharSequence {
        return if (canRequest) {
            "授权"
        } else {
            "跳转权限设置"
        }
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            val metrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
            val widthPixels = metrics.widthPixels
            // The width is 72% of the screen width, cut down to a whole number: a screen 1080 px
            // wide gives 777.6, which is set as 777.
            val dialogWidth = widthPixels * 0.72
            val attributes = window!!.attributes
            attributes.gravity = Gravity.CENTER
            window.attributes = attributes
            window.setLayout(dialogWidth.toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(R.color.colorTransparent)
            // An outside tap or the back key closes the dialog through the normal cancel path,
            // which never runs onConfirm.
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
        }
    }

    companion object {


        fun showDialog(
            fragmentManager: FragmentManager,
            canRequest: Boolean,
            tag: String,
        ): PermissionDialog {
            return PermissionDialog().apply {
                // Set before show so that onViewCreated sees the value when it builds the texts.
                this.canRequest = canRequest
                show(fragmentManager, tag)

            }
        }


    }


}
