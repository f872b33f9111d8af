/*
 * Lists recent areas by name. Tapping a row calls the abstract onClickItem with that row's item,
 * and CityHeaderVH implements it to select the area.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.AreaEntity
import net.cd1369.sjy.android.util.doClick

abstract class HistoryAdapter : BaseQuickAdapter<AreaEntity, BaseViewHolder>(R.layout.item_city_history) {
    override fun convert(helper: BaseViewHolder, item: AreaEntity) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_name).text = item.name

            // The click covers the whole row and is set again on each bind, so a recycled row
            // reports its current item.
            doClick {
                onClickItem(item)
            }
        }
    }

    abstract fun onClickItem(item: AreaEntity)
}
