package net.cd1369.sjy.android.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.PayMethod
import net.cd1369.sjy.android.util.doClick

/**
 * 支付类型的适配器
 */
abstract class PayMethodAdapter : BaseQuickAdapter<PayMethod, BaseViewHolder>(R.layout.item_pay_method) {
    /**
     * 选中的支付方式编码
     */
    private var selectCode: String = "0"

    /**
     * A row shows as checked only when its code equals selectCode, which starts as "0", so WeChat
     * pay is checked until another row is tapped.
     */
    override fun convert(helper: BaseViewHolder, item: PayMethod) {
        helper.itemView.findViewById<View>(R.id.check_view)
            .isSelected = item.code == selectCode
        GlideApp.display(item.icon, helper.itemView.findViewById<ImageView>(R.id.image_icon))
        helper.itemView.findViewById<TextView>(R.id.text_name).text = item.typeName
        helper.itemView.doClick {
            //刷新选中的状态
            val old = selectCode
            selectCode = item.code
            // Both positions are found after the switch. A result of -1 means no item has that
            // code, and that row is skipped.
            val oldPosition = data.indexOfFirst {
                it.code == old
            }
            val position = data.indexOfFirst {
                it.code == selectCode
            }
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition)
            }

            // Tapping the row that is already checked gives oldPosition equal to position, so that
            // row is refreshed twice.
            if (position != -1) {
                notifyItemChanged(position)
            }
            onItemClick(item)
        }
    }

    /**
     * 响应事件的方法
     */
    abstract fun onItemClick(item: PayMethod)

}
