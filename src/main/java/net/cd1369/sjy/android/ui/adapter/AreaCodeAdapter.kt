/*
 * Shows each AreaCodeEntity as a group: its code in upper case as a heading, then its areas in a
 * nested list run by the view holder's own AreaItemAdapter. A click on any nested area reaches the
 * single abstract onClickItem, which a subclass supplies.
 */
package net.cd1369.sjy.android.ui.adapter

import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.AreaCodeEntity
import net.cd1369.sjy.android.data.entity.AreaEntity

abstract class AreaCodeAdapter : BaseQuickAdapter<AreaCodeEntity, CodeVH>(R.layout.item_city_root) {

    /**
     * Returning CodeVH gives every row its own nested list and adapter, so convert never has to
     * build one.
     */
    override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): CodeVH {
        return CodeVH(mLayoutInflater.inflate(layoutResId, parent, false))
    }

    override fun convert(helper: CodeVH, item: AreaCodeEntity) {
        helper.itemView.findViewById<TextView>(R.id.tv_code).text = item.code.toUpperCase()
        // Recycled holders get the new group's areas here, which replace any areas from an earlier
        // bind.
        helper.mAdapter.setNewData(item.area)
        // The listener is set again on each bind, so every nested adapter reports to this outer
        // adapter.
        helper.mAdapter.mListener = this::onClickItem
    }

    abstract fun onClickItem(area: AreaEntity)
}
