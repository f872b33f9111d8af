/*
 * Offers a newer version in a dialog whose cancel and confirm taps call lambdas the caller sets.
 * showDialog builds it, passes the version in the arguments bundle and sets cancelability before
 * showing. When the dialog is not cancelable, the cancel text is hidden, and DialogFragment also
 * blocks back and outside-touch dismissal. downStartStatus changes the confirm view only once the
 * view exists; before that it does nothing.
 */
package net.cd1369.sjy.android.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

/**
 * Offers a newer version; a forced update has no cancel and cannot be dismissed.
 */
class CheckUpdateDialog : DialogFragment() {
    private var onCancel: (() -> Unit)? = null
    private var onConfirm: (() -> Unit)? = null

    fun setOnCancelClick(block: () -> Unit) {
        onCancel = block
    }

    fun setOnConfirmClick(block: () -> Unit) {
        onConfirm = block
    }

    /**
     * The download has started: confirm shows it and takes no more taps.
     */
    fun downStartStatus() {
        // view is null before onCreateView and after the view is destroyed; in that case nothing
        // changes.
        view?.findViewById<TextView>(R.id.text_confirm)?.apply {
            text = "正在下载..."
            isEnabled = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_check_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the bundle that showDialog sets; requireArguments throws if the dialog was created
        // without arguments.
        view.findViewById<TextView>(R.id.text_version).text = "v" + requireArguments().getString("versionName")
        view.findViewById<View>(R.id.text_cancel).apply {
            // isCancelable was set by showDialog before show, so the cancel text appears only for
            // an update that is not forced.
            visibility = if (isCancelable) View.VISIBLE else View.GONE
            // The callbacks sit in plain fields read at tap time, so setOnCancelClick and
            // setOnConfirmClick may be called after showDialog.
            doClick { onCancel?.invoke() }
        }
        view.findViewById<View>(R.id.text_confirm).doClick { onConfirm?.invoke() }
    }

    companion object {
        fun showDialog(fm: FragmentManager, tag: String, cancelable: Boolean, versionName: String): CheckUpdateDialog =
            CheckUpdateDialog().apply {
                arguments = Bundle().apply { putString("versionName", versionName) }
                // Set before show, so both the dialog's dismissal handling and onViewCreated see
                // it.
                isCancelable = cancelable
                show(fm, tag)
            }
    }
}
