/*
 * Shows each AreaCodeEntity's code in upper case as a tappable label. A tap passes the row's
 * position and entity to a subclass's onClickItem.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.AreaCodeEntity
import net.cd1369.sjy.android.util.doClick

abstract class LabelAdapter : BaseQuickAdapter<AreaCodeEntity, BaseViewHolder>(R.layout.item_city_label) {

    override fun convert(helper: BaseViewHolder, item: AreaCodeEntity) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_label).text = item.code.toUpperCase()

            doClick {
                // layoutPosition is read when the click happens, not when the row is bound, so it
                // gives the row's position at tap time.
                onClickItem(helper.layoutPosition, item)
            }

        }
    }

    abstract fun onClickItem(index: Int, item: AreaCodeEntity)
}
