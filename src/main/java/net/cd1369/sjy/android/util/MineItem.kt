/*
 * Entries that pair a string code with a display label and a drawable icon; get returns the entry
 * whose code matches, or VipCenter for any unknown code.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.R

enum class MineItem(val code: String, val typeName: String, val icon: Int) {
    VipCenter("0", "会员中心", R.drawable.ic_mine_vip_center),
    CustomerService("1", "联系客服", R.drawable.ic_mine_customer_service),
    ScoreApp("2", "给个好评", R.drawable.ic_mine_score_app),
    MoreSettings("3", "更多设置", R.drawable.ic_mine_more_settings);

    companion object {
        fun get(code: String): MineItem {
            values().forEach {
                if (it.code == code) return it
            }
            return VipCenter
        }
    }
}
