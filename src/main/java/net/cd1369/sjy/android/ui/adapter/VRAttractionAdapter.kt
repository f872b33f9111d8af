/*
 * Lists VR attractions with a cover image, a name and a star rating, and passes a tapped
 * attraction to onItemClick, which a subclass supplies.
 */
package net.cd1369.sjy.android.ui.adapter

import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import cn.wl.android.lib.utils.GlideApp
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.data.entity.AttractionEntity
import net.cd1369.sjy.android.util.doClick

/**
 * VR景点列表适配器
 */
abstract class VRAttractionAdapter : BaseQuickAdapter<AttractionEntity, BaseViewHolder>(R.layout.item_vr) {

    /**
     * Unlike ScenicTempAdapter, this adapter calls display even when there is no cover, and it
     * puts no cap on the row count.
     */
    override fun convert(helper: BaseViewHolder, item: AttractionEntity) {
        // The first resource is the cover. A null or empty resource list clears the cover.
        val cover = item.resources?.firstOrNull()
        GlideApp.display(cover, helper.itemView.findViewById<ImageView>(R.id.image_cover))
        helper.itemView.findViewById<TextView>(R.id.text_name).text = item.name
        // star is converted to a Float because RatingBar.rating takes a Float, and its range is
        // not clamped here.
        helper.itemView.findViewById<RatingBar>(R.id.rating_bar).rating = item.star.toFloat()
        helper.itemView.doClick {
            onItemClick(item)
        }
    }

    abstract fun onItemClick(item: AttractionEntity)

}
