/*
 * A map tile for a chosen layer code, defaulting to y. It serves a cached file when one exists for
 * its x, y, zoom and layer, and otherwise returns the remote tile address. equals and hashCode
 * both include the layer, so tiles that differ only in layer are distinct keys.
 */
package cn.callalin.android.voyager.lib.business.map.tile

import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles
import java.util.Objects

class LayeredGoogleTile(x: Int, y: Int, zoom: Int) : MapTileSource(x, y, zoom) {
    private var lyrs = "y"

    constructor(x: Int, y: Int, zoom: Int, lyrs: String) : this(x, y, zoom) {
        this.lyrs = lyrs
    }

    override fun getUrl(): String {
        val tileFile = TileCacheFiles.getTileFile(x, y, zoom, lyrs)
        return if (tileFile.exists()) {
            if (tileFile.absolutePath.startsWith("/")) "file://" + tileFile.absolutePath else "file:///" + tileFile.absolutePath
        } else getFilePath()
    }

    override fun getFilePath(): String {
        val urlStrBuilder = StringBuilder()
        val url = "http://mt3.google.cn/vt/lyrs=" + lyrs + "&hl=zh-CN&gl=cn"
        urlStrBuilder.append(url)
        urlStrBuilder.append("&").append("x=").append(x)
        urlStrBuilder.append("&").append("y=").append(y)
        urlStrBuilder.append("&").append("z=").append(zoom)
        urlStrBuilder.append("&").append("scale=").append(scaleFactor)
        return urlStrBuilder.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (other is LayeredGoogleTile) {
            return (other.getX() == x && other.getY() == y && other.getZoom() == zoom
                    && other.scaleFactor == scaleFactor
                    && other.lyrs == lyrs)
        }
        return false
    }

    override fun hashCode(): Int {
        return Objects.hash(x, y, zoom, scaleFactor, lyrs)
    }
}
