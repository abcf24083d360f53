/*
 * Orientation listener that ignores both landscape and portrait changes.
 */
package cn.callalin.android.voyager.lib.business.moment.video

import cn.callalin.android.voyager.lib.framework.media.orientation.MediaPlayer2

class NoOpPlayCallback : MediaPlayer2.OrientationListener {

    override fun onLandscape() {
    }

    override fun onPortrait() {
    }
}
