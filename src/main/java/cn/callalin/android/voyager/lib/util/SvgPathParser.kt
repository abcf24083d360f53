package cn.callalin.android.voyager.lib.util

import android.graphics.Path
import android.support.v4.graphics.PathParser

/**
 * Turns SVG path data ("M10,10L20,20Z"...) into a Path; the parsing is the support library's.
 */
class SvgPathParser {

    fun parsePath(pathData: String?): Path =
            if (pathData.isNullOrEmpty()) Path() else PathParser.createPathFromPathData(pathData) ?: Path()
}
