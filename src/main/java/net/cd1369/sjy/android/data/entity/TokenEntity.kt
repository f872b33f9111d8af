/*
 * Pairs an authorization string with the UserEntity it belongs to.
 */
package net.cd1369.sjy.android.data.entity

data class TokenEntity(
    val authorization: String,
    val userInfo: UserEntity
)
