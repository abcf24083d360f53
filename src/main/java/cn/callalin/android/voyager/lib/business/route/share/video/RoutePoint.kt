package cn.callalin.android.voyager.lib.business.route.share.video

/**
 * A track point as a position on screen, in pixels.
 */
class RoutePoint(var x: Float, var y: Float)
