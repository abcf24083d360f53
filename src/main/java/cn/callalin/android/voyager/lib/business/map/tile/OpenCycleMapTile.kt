/*
 * A cycle-map tile that reads from its cached file when one is present and otherwise from the
 * remote path zoom/x/y.png. Its file size is fixed at 30.
 */
package cn.callalin.android.voyager.lib.business.map.tile

import cn.callalin.android.voyager.lib.framework.route.TileCacheFiles

class OpenCycleMapTile(x: Int, y: Int, zoom: Int) : TileKey(x, y, zoom) {

    override fun getUrl(): String {
        val tileFile = TileCacheFiles.getOpenCycleTileFile(x, y, zoom)
        return if (tileFile.exists()) {
            if (tileFile.absolutePath.startsWith("/")) "file://" + tileFile.absolutePath else "file:///" + tileFile.absolutePath
        } else getFilePath()
    }

    override fun getFilePath(): String {
        return "http://b.tile.opencyclemap.org/cycle/" + zoom + "/" + x + "/" + y + ".png"
    }

    override fun getFileSize(): Int {
        return 30
    }
}
