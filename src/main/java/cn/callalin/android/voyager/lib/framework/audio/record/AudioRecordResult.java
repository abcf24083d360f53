/*
 * Holds one finished recording: its absolute file path and its length in milliseconds, measured by
 * wall clock.
 */
package cn.callalin.android.voyager.lib.framework.audio.record;

public class AudioRecordResult {

    public String filePath;
    public long duration;

    @Override
    public String toString() {
        return "AudioRecordResult{" +
                "filePath='" + filePath + '\'' +
                ", duration=" + duration +
                '}';
    }

}
