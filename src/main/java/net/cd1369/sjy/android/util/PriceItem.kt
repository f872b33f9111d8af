/*
 * Membership plans keyed by string code, each with a label, a percent, a current price and an old
 * price as whole numbers; get returns the matching plan, or SVIP for unknown codes.
 */
package net.cd1369.sjy.android.util

enum class PriceItem(
    val code: String,
    val typeName: String,
    val percent: Int,
    val price: Int,
    val oldPrice: Int,
) {
    SVIP("0", "永久会员", 65, 198, 398),
    Quarterly("1", "季度会员", 25, 68, 98),
    HalfYear("2", "半年会员", 15, 98, 198),
    WholeYear("3", "年会员", 10, 128, 298);

    companion object {
        fun get(code: String): PriceItem {
            values().forEach {
                if (it.code == code) return it
            }
            return SVIP
        }
    }
}
