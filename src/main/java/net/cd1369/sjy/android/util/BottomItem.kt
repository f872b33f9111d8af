/*
 * Bottom navigation tabs, each with a code, a label and an icon resource.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.R

enum class BottomItem(val code: String, val typeName: String, val icon: Int) {

    Home("0", "首页", R.drawable.ic_tab_home),
    VR("1", "VR全景", R.drawable.ic_tab_vr),
    Mine("2", "我的", R.drawable.ic_tab_mine);

    companion object {
        /**
         * Linear lookup by code; an unknown code returns Home.
         */
        operator fun get(code: String): BottomItem {
            for (type in values()) {
                if (type.code == code) {
                    return type
                }
            }
            return Home
        }
    }
}
