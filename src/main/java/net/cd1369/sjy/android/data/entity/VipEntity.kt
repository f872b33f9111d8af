/*
 * Immutable data holder for a VIP offer's prices, times, ratio and type.
 */
package net.cd1369.sjy.android.data.entity

data class VipEntity(
    val createTime: Int,
    val discountPrice: Int,
    val id: String,
    val name: String,
    val originalPrice: Int,
    val overTime: Int,
    val ratio: Int,
    val type: Int
)
