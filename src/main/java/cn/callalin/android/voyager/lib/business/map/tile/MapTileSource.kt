/*
 * Base for remote map tiles. It adds a fixed scale factor of 2 to the tile key, includes it in
 * equality and hashing, and reports a file size chosen by zoom band.
 */
package cn.callalin.android.voyager.lib.business.map.tile

import java.util.Objects

abstract class MapTileSource(x: Int, y: Int, zoom: Int) : TileKey(x, y, zoom) {
    var scaleFactor = 2
        private set

    override fun getFileSize(): Int {
        return scaleForZoom(zoom)
    }

    override fun equals(other: Any?): Boolean {
        if (other is MapTileSource) {
            return other.x == x
                    && other.y == y
                    && other.zoom == zoom
                    && other.scaleFactor == scaleFactor
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(x, y, zoom, scaleFactor)
    }

    companion object {
        private val SCALES_PRIMARY = intArrayOf(12, 15, 17, 28, 18)

        private val SCALES_SECONDARY = intArrayOf(45, 63, 77, 64, 21)

        @JvmStatic
        fun scaleForZoom(zoom: Int): Int {
            return pickScale(zoom, 2)
        }

        /**
         * Picks an entry by zoom band: zoom up to 4, 5–6, 7–12, 13–17 and above 17 map to indexes
         * 0 to 4. For example, scaleForZoom(10) falls in the 7–12 band and returns 77.
         */
        private fun pickScale(zoom: Int, type: Int): Int {
            val scales = if (type == 1) SCALES_PRIMARY else SCALES_SECONDARY
            return if (zoom <= 4) {
                scales[0]
            } else if (zoom in 5..6) {
                scales[1]
            } else if (zoom in 7..12) {
                scales[2]
            } else if (zoom in 13..17) {
                scales[3]
            } else {
                scales[4]
            }
        }
    }
}
