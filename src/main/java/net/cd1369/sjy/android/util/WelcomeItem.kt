/*
 * Describes three permission items (device ID, location, storage), each with a code, label,
 * description and icon, and resolves a code to its item.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.R

enum class WelcomeItem(val code: String, val typeName: String, val info: String, val icon: Int) {
    DeviceId("0", "设备授权", "获取设备识别码", R.drawable.ic_welcome_device_id),
    Location("1", "位置信息", "获取位置信息", R.drawable.ic_welcome_location_info),
    Storage("2", "储存空间", "读取或写入储存空间", R.drawable.ic_welcome_storage);

    companion object {

        /**
         * Unmatched codes, such as "5", resolve to DeviceId rather than failing.
         */
        operator fun get(code: String): WelcomeItem {
            for (item in values()) {
                if (item.code == code) {
                    return item
                }
            }
            return DeviceId
        }
    }
}
