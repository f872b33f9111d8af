/*
 * Binds VIP benefit items to rows with an icon and a label, and passes a tapped item to
 * onItemClick, which each subclass supplies.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.VipIntroduce
import net.cd1369.sjy.android.util.doClick

/**
 * 我的VIP权益介绍的适配器
 */
abstract class MineVipEnjoyAdapter : BaseQuickAdapter<VipIntroduce, BaseViewHolder>(R.layout.item_vip_introduce) {

    /**
     * Loads item.icon into image_icon through GlideApp and shows typeName in text_icon.
     */
    override fun convert(helper: BaseViewHolder, item: VipIntroduce) {
        GlideApp.display(item.icon, helper.itemView.findViewById<ImageView>(R.id.image_icon))
        helper.itemView.findViewById<TextView>(R.id.text_icon).text = item.typeName
        // The handler passes on the item this row was bound with.
        helper.itemView.doClick {
            onItemClick(item)
        }
    }

    /**
     * 点击事件响应函数
     */
    abstract fun onItemClick(item: VipIntroduce)

}
