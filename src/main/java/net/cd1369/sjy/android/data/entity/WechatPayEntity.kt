/*
 * Immutable holder of string payment fields, with timestamp kept as text.
 */
package net.cd1369.sjy.android.data.entity

data class WechatPayEntity(
    val partnerid: String,
    val prepayid: String,
    val noncestr: String,
    val sign: String,
    val timestamp: String,
    val outTradeNo: String
)
