/*
 * Immutable holder of a synchronous payment result; extendInfo is the only field that may be null.
 */
package net.cd1369.sjy.android.data.model

data class AliPayModel(
    /**
     * 同步返回错误信息    失败原因
     */
    val memo: String,

    /**
     * 同步返回的接口信息，本字段为经过签名的用户信息，包含参数字段请求的subject、out_trade_no、total_fee 等信息。供AlipaySdk解析。
     */
    val result: String,

    val extendInfo: String?,

    /**
     * 同步返回的交易结果状态
     */
    val resultStatus: String
)
