/*
 * Stand-in for EpMedia's EpVideo (package VideoHandle; the FFmpeg-based EpMedia library is not
 * served here): one input video and the crop the app asks for.
 */
package VideoHandle;

public class EpVideo {
    final String videoPath;
    float cropWidth;
    float cropHeight;
    float cropX;
    float cropY;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public EpVideo crop(float width, float height, float x, float y) {
        cropWidth = width;
        cropHeight = height;
        cropX = x;
        cropY = y;
        return this;
    }
}
