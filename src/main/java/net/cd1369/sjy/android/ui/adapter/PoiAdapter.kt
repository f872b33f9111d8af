/*
 * Shows each Baidu map search PoiInfo as a row with its name, and passes a tapped entry to
 * onClickItem, which a subclass supplies.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.TextView
import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.doClick

/**
 * PoiInfo的适配器
 */
abstract class PoiAdapter : BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.item_poi) {
    override fun convert(helper: BaseViewHolder, item: PoiInfo) {
        helper.itemView.findViewById<TextView>(R.id.tv_poi_name).text = item.name
        // Only the name is shown, but the whole PoiInfo goes to onClickItem.
        helper.itemView.doClick {
            onClickItem(item)
        }
    }

    abstract fun onClickItem(item: PoiInfo)
}
