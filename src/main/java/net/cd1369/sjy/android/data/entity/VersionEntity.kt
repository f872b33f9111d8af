/*
 * Holds one app version record: names, code, download path, creation time, system type and a
 * mutable force flag.
 */
package net.cd1369.sjy.android.data.entity

data class VersionEntity(
    val id: String,
    val vName: String,
    val vCode: String,
    val path: String,
    val createTime: Long,
    var sysType: String,
    var force: Boolean
)
