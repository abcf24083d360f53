package cn.callalin.android.voyager.lib.business.video.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.feedback.lib.TestSupport;

import com.meicam.sdk.NvsStreamingContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start sets up the video engine and installs the filters, transitions and watermark it ships. */
@RunWith(RobolectricTestRunner.class)
public class VideoResourceManagerTest {

    @Test
    public void theStartInstallsTheVideoResources() throws Exception {
        // AppBootstrap's delayed init (2 s after the application starts) loads them on a worker thread.
        TestSupport.await(() -> VideoResourceManager.getPasterJson() != null);

        String filter = "5C1A2E7B-3D4F-4A60-9B21-7E8F90A1B2C3";
        assertEquals(filter, VideoResourceManager.findFilterByPackageId(filter).getAssetPackageId());
        assertTrue(NvsStreamingContext.getInstance().getAssetPackageManager().isInstalled(filter));
        assertEquals("F4B60694-1B4A-4AF2-9FBB-12BAD16EC770", VideoResourceManager.getPasterJson().getAssetPackageId());
        assertEquals("Fade", VideoResourceManager.findTransitionByName("Fade").getBuiltinName());
        assertNull(VideoResourceManager.findTransitionByName("Spin"));
    }
}
