/*
 * Pairs a MarkType with an optional value of any type.
 */
package cn.callalin.android.voyager.lib.business.map.mark

class MarkItem(
    val type: MarkType,
    val value: Any? = null
)
