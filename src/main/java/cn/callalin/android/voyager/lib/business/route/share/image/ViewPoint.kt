package cn.callalin.android.voyager.lib.business.route.share.image

import java.io.Serializable

/**
 * A named place shown on the share image's map.
 */
class ViewPoint(var name: String, var lat: Double, var lng: Double) : Serializable
