/*
 * Settings entries keyed by string code, each with a label and a drawable icon; get scans the
 * values in order, returns the first code match, and falls back to UserAgreement for unknown
 * codes.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.R

enum class SettingItem(val code: String, val typeName: String, val icon: Int) {
    UserAgreement("0", "用户协议", R.drawable.ic_setting_user_agreement),
    PrivacyPolicy("1", "隐私政策", R.drawable.ic_setting_privacy_policy),
    AboutApp("2", "关于我们", R.drawable.ic_setting_about_app),
    DeleteAccount("3", "注销账号", R.drawable.ic_setting_delete_account);

    companion object {
        fun get(code: String): SettingItem {
            values().forEach {
                if (it.code == code) return it
            }
            return UserAgreement
        }
    }
}
