/*
 * Stand-in for EpMedia's EpEditor (package VideoHandle; EpMedia runs FFmpeg, which is not served
 * here). A plain stand-in of a video engine: exec writes the input video to the output path
 * unchanged (no crop or re-encoding) on a background thread and reports progress and the result.
 */
package VideoHandle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class EpEditor {

    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(final EpVideo video, final OutputOption option, final OnEditorListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Files.copy(new File(video.videoPath).toPath(), new File(option.outPath).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                    listener.onProgress(1f);
                    listener.onSuccess();
                } catch (IOException | RuntimeException e) {
                    listener.onFailure();
                }
            }
        }, "EpEditor").start();
    }
}
