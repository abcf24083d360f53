package cn.callalin.android.voyager.lib.business.map.overlay

/**
 * Something drawn over the map; OverlayManager keeps at most one per id.
 */
interface MapOverlay {
    fun getOverlayId(): String

    fun show()

    fun hide()
}
