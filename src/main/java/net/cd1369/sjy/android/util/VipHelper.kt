/*
 * Answers whether the current user counts as VIP: needs a stored user that is non-null, not Empty,
 * and whose isVip() is true.
 */
package net.cd1369.sjy.android.util

import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.UserEntity

object VipHelper {

    fun isVip(): Boolean {
        val user = UserConfig.get().getUser()
        return user != null && user != UserEntity.Empty && user.isVip()
    }
}
