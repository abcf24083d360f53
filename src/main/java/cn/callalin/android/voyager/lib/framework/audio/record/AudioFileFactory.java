/*
 * Names each new recording file in the temp directory with a millisecond timestamp and an .aac
 * extension.
 */
package cn.callalin.android.voyager.lib.framework.audio.record;

import java.io.File;

import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;

public class AudioFileFactory {

    public File createOutputFile() {
        return new File(VoyagerDirs.getTempDir(), "audio_" + System.currentTimeMillis() + ".aac");
    }
}
