/*
 * Binds setting entries to rows of an icon and a label, and passes a tapped entry to onItemClick.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.SettingItem
import net.cd1369.sjy.android.util.doClick

/**
 * Abstract, so a subclass must implement onItemClick to act on a tapped entry.
 */
abstract class SettingToolAdapter : BaseQuickAdapter<SettingItem, BaseViewHolder>(R.layout.item_setting_tools) {

    override fun convert(helper: BaseViewHolder, item: SettingItem) {
        // The icon comes from item.icon through GlideApp, and the label comes from typeName.
        GlideApp.display(item.icon, helper.itemView.findViewById<ImageView>(R.id.image_icon))
        helper.itemView.findViewById<TextView>(R.id.text_icon).text = item.typeName
        helper.itemView.doClick {
            onItemClick(item)
        }
    }

    abstract fun onItemClick(item: SettingItem)

}
