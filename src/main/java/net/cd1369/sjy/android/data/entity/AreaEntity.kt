package net.cd1369.sjy.android.data.entity

import com.baidu.mapapi.model.LatLng

/**
 * An area: its 6-digit area code, name, index letter and, when known, its centre.
 */
data class AreaEntity(
    val id: String,
    val name: String,
    val code: String,
    var lat: Double? = null,
    var lng: Double? = null
) {
    val latLng: LatLng?
        get() {
            val la = lat ?: return null
            val ln = lng ?: return null
            return LatLng(la, ln)
        }

    companion object {
        val EMPTY = AreaEntity("", "", "")
    }
}
