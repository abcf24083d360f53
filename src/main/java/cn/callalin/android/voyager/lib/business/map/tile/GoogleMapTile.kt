/*
 * Builds the remote tile request for a standard map tile from its x, y and zoom plus the scale
 * factor. getUrl returns that same address, with no local cache lookup.
 */
package cn.callalin.android.voyager.lib.business.map.tile

class GoogleMapTile(x: Int, y: Int, zoom: Int) : MapTileSource(x, y, zoom) {

    override fun getUrl(): String {
        return filePath
    }

    override fun getFilePath(): String {
        val urlStrBuilder = StringBuilder()
        urlStrBuilder.append("http://mt3.google.cn/vt/lyrs=m&hl=zh-CN&gl=cn")
        urlStrBuilder.append("&").append("x=").append(x)
        urlStrBuilder.append("&").append("y=").append(y)
        urlStrBuilder.append("&").append("z=").append(zoom)
        urlStrBuilder.append("&").append("scale=").append(scaleFactor)
        return urlStrBuilder.toString()
    }
}
