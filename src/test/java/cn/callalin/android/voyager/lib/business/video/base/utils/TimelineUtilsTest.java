package cn.callalin.android.voyager.lib.business.video.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.callalin.android.voyager.lib.business.video.base.timeline.TimelineData;
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoClipInfo;
import cn.callalin.android.voyager.lib.business.video.base.timeline.VideoTransitionInfo;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A generated video's timeline as TimelineUtils builds it from a template's data: frame size from
 * the aspect ratio, one clip per material in order, and the transitions between them.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineUtilsTest {

    private static VideoClipInfo photo(String path, long lengthUs) {
        VideoClipInfo clip = new VideoClipInfo();
        clip.setFilePath(path);
        clip.setTrimOut(lengthUs);
        return clip;
    }

    @Test
    public void photosBecomeClipsJoinedByTheLastTransition() {
        NvsStreamingContext.init(RuntimeEnvironment.getApplication(), null, 0);
        TimelineData data = new TimelineData();
        data.setWidthScale(9);
        data.setHeightScale(16);
        data.getClipInfoList().add(photo("/sdcard/a.jpg", 2000000));
        data.getClipInfoList().add(photo("/sdcard/b.jpg", 3000000));
        data.getClipInfoList().add(photo("/sdcard/c.jpg", 1000000));
        data.setTransitionInfoList(Collections.singletonList(new VideoTransitionInfo(1, "Fade", "淡入")));

        NvsTimeline timeline = TimelineUtils.createTimeline(data, true);

        assertEquals(720, timeline.getVideoRes().imageWidth);
        assertEquals(1280, timeline.getVideoRes().imageHeight);
        NvsVideoTrack track = timeline.getVideoTrackByIndex(0);
        assertEquals(3, track.getClipCount());
        assertEquals("/sdcard/b.jpg", track.getClipByIndex(1).getFilePath());
        assertEquals(6000000L, timeline.getDuration());
        // Fewer transitions than gaps: the last one fills the rest; none after the last clip.
        assertEquals("Fade", track.getTransitionBySourceClipIndex(0));
        assertEquals("Fade", track.getTransitionBySourceClipIndex(1));
        assertNull(track.getTransitionBySourceClipIndex(2));
    }

    @Test
    public void noDataMakesNoTimeline() {
        assertNull(TimelineUtils.createTimeline(null, true));
    }
}
