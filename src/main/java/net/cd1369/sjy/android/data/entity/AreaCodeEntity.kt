package net.cd1369.sjy.android.data.entity

/**
 * The areas under one index letter.
 */
data class AreaCodeEntity(val code: String, val area: MutableList<AreaEntity>)
