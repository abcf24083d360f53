/*
 * Immutable, serializable paster placement: size, position, rotation, and a start point with a
 * duration on the timeline.
 */
package cn.callalin.android.voyager.lib.business.video.base.timeline

import java.io.Serializable

class VideoPasterInfo(
    val mode: Int,
    val id: String,
    val name: String?,
    val width: Int,
    val height: Int,
    val x: Float,
    val y: Float,
    val inPoint: Long,
    val duration: Long,
    val rotation: Float
) : Serializable
