/*
 * Payment options keyed by string code, each with a label and an icon; get returns the matching
 * option, or Wechat when no code matches.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.R

enum class PayMethod(val code: String, val typeName: String, val icon: Int) {
    Wechat("0", "微信支付", R.drawable.ic_pay_wechat),
    Alipay("1", "支付宝支付", R.drawable.ic_pay_alipay);

    companion object {
        fun get(code: String): PayMethod {
            values().forEach {
                if (it.code == code) return it
            }
            return Wechat
        }
    }
}
