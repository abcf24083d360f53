/*
 * Wraps a music file path as an immutable, serializable timeline entry.
 */
package cn.callalin.android.voyager.lib.business.video.base.timeline

import java.io.Serializable

class VideoMusicInfo(val filePath: String) : Serializable {
}
