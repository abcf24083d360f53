package cn.callalin.android.voyager.lib.business.map.mark

/**
 * How MarkerView draws a marker's badge.
 */
enum class MarkerStatus {
    DEFAULT, SINGLE_POINT, PLANNING, PLANNED, PAINTING, PAINTED
}
