/*
 * Shows each AreaEntity as a name row and passes taps on the name to mListener. AreaCodeAdapter
 * sets that callback; if it is left null, taps do nothing.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.util.doClick

class AreaItemAdapter : BaseQuickAdapter<AreaEntity, BaseViewHolder>(R.layout.item_city_temp) {

    /**
     * Stays null until the owning group adapter assigns it, and it can be replaced at any time.
     */
    var mListener: ((AreaEntity) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: AreaEntity) {
        val tvName = helper.itemView.findViewById<TextView>(R.id.tv_name)
        tvName.text = item.name
        // mListener is read at click time, so a listener set after binding still applies.
        tvName.doClick { mListener?.invoke(item) }
    }
}
