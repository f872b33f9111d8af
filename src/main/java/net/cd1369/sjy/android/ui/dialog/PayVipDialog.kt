/*
 * Shows a full-width dialog anchored to the bottom of the screen, with a title, a confirm button
 * and a close icon, and reports clicks through two optional callbacks the caller sets. The confirm
 * button only runs onConfirm and leaves the dialog open, so the caller decides whether to close
 * it. The close icon dismisses the dialog, and both dismiss paths then run onDismiss. Back presses
 * and outside touches are turned off in onStart, so the close icon or a dismiss from the caller is
 * the only way to close it.
 */
package net.cd1369.sjy.android.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

class PayVipDialog : DialogFragment() {
    /**
     * Runs after either dismiss() or dismissAllowingStateLoss() has started closing the fragment;
     * if it is null, closing does nothing extra.
     */
    var onDismiss: Runnable? = null
    var onConfirm: Runnable? = null
    /**
     * Wraps the lambda as a Runnable, and setting it after showDialog still works because each
     * click reads the field when it happens.
     */
    fun setOnConfirm(block: () -> Unit) { onConfirm = Runnable(block) }
    fun setOnDismiss(block: () -> Unit) { onDismiss = Runnable(block) }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_pay_vip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.text_title).paint.isFakeBoldText = true
        view.findViewById<TextView>(R.id.text_confirm).doClick {
			// There is no dismiss here, so the dialog stays on screen until onConfirm or the
			// caller closes it.
			onConfirm?.run()

        }
        view.findViewById<ImageView>(R.id.image_close).doClick {
          dismissAllowingStateLoss()
        }
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        onDismiss?.run()
    }

    override fun dismiss() {
        super.dismiss()
        onDismiss?.run()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // The !! throws if the dialog has no window at this point.
            val window = dialog.window!!
            val attributes = window.attributes
            attributes.gravity = Gravity.BOTTOM
            window.attributes = attributes
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setBackgroundDrawableResource(R.drawable.dialog_white_bottom)
            window.setWindowAnimations(R.style.dialogWindowAnim)
            // With both flags off, neither an outside tap nor the back key closes the sheet.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
    }

    companion object {
        fun showDialog(fragmentManager:FragmentManager,tag:String):PayVipDialog{
            return PayVipDialog().apply {
                show(fragmentManager, tag)
            }
        }
    }
}
