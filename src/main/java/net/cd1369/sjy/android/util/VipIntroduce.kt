/*
 * Lists the VIP benefits, each with a string code, a display label and a drawable icon, and maps a
 * code back to its entry.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.R

enum class VipIntroduce(val code: String, val typeName: String, val icon: Int) {
    Worldwide("0", "全球4万+景区", R.drawable.ic_intro_world_wide),
    Nationwide("1", "全国5万+景区", R.drawable.ic_intro_nation_wide),
    HandPainted("2", "全彩手绘地图", R.drawable.ic_intro_paint_map),
    LocationExplain("3", "自动定位讲解", R.drawable.ic_intro_location_explain),
    ProfessionalExplain("4", "真人专业讲解", R.drawable.ic_intro_professional_explain),
    RaidersExpert("5", "行前攻略专家", R.drawable.ic_intro_raiders_expert),
    VRPanorama("6", "VR全景", R.drawable.ic_intro_vr_panorama),
    StreetView("7", "3D街景地图", R.drawable.ic_intro_street_view);


    companion object {

        /**
         * Scans values() in declaration order for an exact code match; any unmatched code, such as
         * "9", falls back to Worldwide instead of throwing.
         */
        operator fun get(code: String): VipIntroduce {
            for (introduce in values()) {
                if (introduce.code == code) {
                    return introduce
                }
            }
            return Worldwide
        }
    }


}
