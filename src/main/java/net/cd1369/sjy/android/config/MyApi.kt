/*
 * Holds the repositories: CommonRepository is created on first use, and UserRepository when
 * MyHolder loads.
 */
package net.cd1369.sjy.android.config

import net.cd1369.sjy.android.data.repository.CommonRepository
import net.cd1369.sjy.android.data.repository.UserRepository

object MyApi {

    val common by lazy { CommonRepository() }

    fun user(): UserRepository = MyHolder.user


    object MyHolder {
        val user = UserRepository()

    }
}
