/*
 * Shows each VIP price option as a row and keeps at most one row selected, tracked by item id
 * rather than by position. A click either clears the current choice or moves it to the tapped row,
 * repaints only the rows whose state changed, then passes the item and its new state to the
 * subclass through onItemClick. onClear drops the selection from outside.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.TextView
import cn.wl.android.lib.utils.SpanUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.VipEntity
import net.cd1369.sjy.android.util.doClick
import net.cd1369.sjy.android.util.formatMoney

abstract class VipPriceAdapter : BaseQuickAdapter<VipEntity, BaseViewHolder>
(R.layout.item_vip_price) {

    /**
     * The row whose id equals this starting value begins selected; "-1" marks no selection as long
     * as no item uses that id.
     */
    private var selectId = "100000"

    override fun convert(helper: BaseViewHolder, item: VipEntity) {
        helper.itemView.isSelected = selectId == item.id
        helper.itemView.findViewById<TextView>(R.id.text_percent).text =
            (item.ratio * 100).toString() + "%用户选择"
        helper.itemView.findViewById<TextView>(R.id.text_name).text = item.name
        helper.itemView.findViewById<TextView>(R.id.text_price).text =
            "￥" + formatMoney(item.discountPrice)
        helper.itemView.findViewById<TextView>(R.id.text_price).paint.isFakeBoldText = true
        helper.itemView.findViewById<TextView>(R.id.text_old).text =
            SpanUtils.getBuilder("￥" + formatMoney(item.originalPrice))
                .setStrikethrough().create()
        doClick(helper.itemView) {
            if (selectId == item.id) {
                val old = selectId
                selectId = "-1"
                val oldPosition = data.indexOfFirst { it.id == old }
                if (oldPosition != -1) notifyItemChanged(oldPosition)
                onItemClick(item, false)
            } else {
                // The old id is kept before it is overwritten so its row can still be found and
                // repainted. For example, with A selected at index 0, tapping B at index 1
                // repaints both rows, then calls onItemClick(B, true).
                val old = selectId
                selectId = item.id
                val oldPosition = data.indexOfFirst { it.id == old }
                val position = data.indexOfFirst { it.id == selectId }
                if (oldPosition != -1) notifyItemChanged(oldPosition)
                if (position != -1) notifyItemChanged(position)
                onItemClick(item, true)
            }
        }
    }

    fun onClear() {
        val position = data.indexOfFirst { it.id == selectId }
        selectId = "-1"
        notifyItemChanged(position)
    }

    abstract fun onItemClick(item: VipEntity, select: Boolean)

}
