/*
 * Shows each MineItem as an icon plus its typeName. The icon is loaded through GlideApp.display
 * into the row's image view, and taps on the whole row go to a subclass's onItemClick.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.MineItem
import net.cd1369.sjy.android.util.doClick

abstract class MineToolAdapter : BaseQuickAdapter<MineItem, BaseViewHolder>(R.layout.item_mine_tools) {

    override fun convert(helper: BaseViewHolder, item: MineItem) {
        val icon = item.icon
        helper.itemView.apply {
            // Each bind loads the current item's icon into the same image view, replacing the
            // recycled row's earlier image.
            GlideApp.display(icon, findViewById<ImageView>(R.id.image_icon))
            findViewById<TextView>(R.id.text_icon).text = item.typeName
            // The handler is set again on every bind, so the tap reports the item now bound to
            // this row.
            doClick {
                onItemClick(item)
            }
        }
    }

    abstract fun onItemClick(item: MineItem)
}
