/*
 * Immutable record for one attraction, holding its address, city, descriptive text, coordinates,
 * resource list, star rating, type and timestamps.
 */
package net.cd1369.sjy.android.data.entity

data class AttractionEntity(
    val address: String,
    val areaType: Int,
    val cityCode: String,
    val cityDesc: String,
    val createTime: Int,
    val descContent: String,
    val id: String,
    val lat: Int,
    val lng: Int,
    val name: String,
    val resources: List<String>,
    val star: Int,
    val type: Int,
    val updateTime: Int,
    val vrPath: String
)
