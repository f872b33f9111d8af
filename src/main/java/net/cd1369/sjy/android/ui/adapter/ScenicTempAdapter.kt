/*
 * Shows at most three attractions of a scenic area as named thumbnails, and tapping one opens
 * WebVRActivity with that attraction's name and vrPath.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.AttractionEntity
import net.cd1369.sjy.android.ui.activity.WebVRActivity
import net.cd1369.sjy.android.util.doClick

/**
 * 简单适配器，用来显示景区中，景点的缩略图
 */
class ScenicTempAdapter : BaseQuickAdapter<AttractionEntity, BaseViewHolder>(R.layout.item_scenic_temp) {

    override fun getItemCount(): Int {
        // Caps the row count at three, so with five attractions only the first three get rows, and
        // with two both are shown.
        return Math.min(super.getItemCount(), 3)
    }

    override fun convert(helper: BaseViewHolder, item: AttractionEntity) {
        helper.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        val imgs = item.resources
        // The first resource is the cover. A null or empty list skips the load, so iv_head keeps
        // whatever it showed before.
        if (imgs != null && imgs.isNotEmpty()) {
            val cover = imgs[0]
            GlideApp.display(cover, helper.itemView.findViewById<ImageView>(R.id.iv_head))
        }

        helper.itemView.doClick {
            WebVRActivity.start(it.context, item.name, item.vrPath, false)
        }
    }
}
