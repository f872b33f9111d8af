package cn.wl.android.lib.ui

import cn.wl.android.lib.miss.BaseMiss
import cn.wl.android.lib.utils.Toasts

/**
 * What a failed request tells the user: the server's message, else a network hint.
 */
internal fun Throwable.toast() {
    Toasts.show(if (this is BaseMiss && !message.isNullOrEmpty()) message!! else "网络异常, 请稍后重试")
}
