/*
 * Maps a string code to an app ID entry.
 */
package net.cd1369.sjy.android.util

enum class AppId(val code: String, val id: String, val typeName: String) {

    WechatID("0", "WECHAT_APP_ID", "微信id");

    companion object {
        /**
         * Any unknown code falls back to WechatID.
         */
        operator fun get(code: String): AppId {
            for (type in values()) {
                if (type.code == code) {
                    return type
                }
            }
            return WechatID
        }
    }
}
