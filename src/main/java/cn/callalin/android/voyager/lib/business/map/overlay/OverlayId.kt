package cn.callalin.android.voyager.lib.business.map.overlay

/**
 * Ids of the map overlays.
 */
enum class OverlayId(val id: String) {
    Default("default"),
    Loc("loc"),
    Place("place"),
    Points("points"),
    Route("route"),
    Nav("nav"),
    MeasureDis("measure_distance"),
    SearchMarkList("search_mark_list")
}
