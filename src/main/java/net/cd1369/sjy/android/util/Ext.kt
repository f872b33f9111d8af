package net.cd1369.sjy.android.util

import android.util.Log
import cn.wl.android.lib.data.core.HttpConfig
import java.math.BigDecimal

fun Any?.logE(prefix: String = "", tag: String = "sjy") {
    Log.e(tag, if (prefix.isEmpty()) "$this" else "$prefix: $this")
}

/**
 * Fen as yuan, without trailing zeros: 19800 is "198", 1990 is "19.9".
 */
fun formatMoney(money: Int): String = BigDecimal(money).movePointLeft(2).stripTrailingZeros().toPlainString()

/**
 * A server path made absolute against the server's base URL.
 */
fun String.fullDownloadUrl(): String =
    if (startsWith("http")) this else HttpConfig.getBaseUrl().trimEnd('/') + "/" + trimStart('/')
