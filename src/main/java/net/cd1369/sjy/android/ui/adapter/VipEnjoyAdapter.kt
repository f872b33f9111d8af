/*
 * Shows VIP benefit items as rows of an icon and a label. Unlike MineVipEnjoyAdapter it sets no
 * click handler, so the rows only display.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.VipIntroduce

/**
 * VIP享有功能的适配器
 */
class VipEnjoyAdapter : BaseQuickAdapter<VipIntroduce, BaseViewHolder>(R.layout.item_vip_enjoy) {
    /**
     * Loads item.icon into image_icon and puts typeName in text_icon.
     */
    override fun convert(helper: BaseViewHolder, item: VipIntroduce) {
        GlideApp.display(item.icon, helper.itemView.findViewById<ImageView>(R.id.image_icon))
        helper.itemView.findViewById<TextView>(R.id.text_icon).text = item.typeName
    }

}
