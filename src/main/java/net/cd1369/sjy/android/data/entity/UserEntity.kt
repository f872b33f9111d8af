/*
 * Holds a user's profile plus two mutable VIP fields, which feed the isSVip and isVip checks.
 */
package net.cd1369.sjy.android.data.entity

import cn.wl.android.lib.utils.Times

data class UserEntity(
    val id: String,
    val avatar: String,
    val nickName: String,
    val phone: String,
    val type: String,
    val wxHead: String,
    val wxName: String,
    var vipOverTime: Long?,
    var vipType: String? = null
) {

    /**
     * Super VIP passes first; otherwise a null vipType fails, and a null vipOverTime counts as 0
     * against Times.currentOffset().
     */
    fun isVip(): Boolean {
        if (isSVip()) return true
        if (vipType == null) return false
        return ((vipOverTime ?: 0L) > Times.currentOffset())
    }

    /**
     * Only the type code matters here, so vipOverTime is ignored.
     */
    fun isSVip() = vipType == "100000"

    companion object {
        /**
         * Sentinel user with id "-1" and null vipType, so isVip() returns false.
         */
        var Empty = UserEntity("-1", "", "", "", "", "", "", 0L)
    }
}
