/*
 * Wraps a RichVideo as an album row. Two rows are equal when their video URLs match.
 * checkVideoValid returns false when the video is missing. Depending on the business type, it also
 * returns false when the video is too short or too long, and it can optionally show a toast string
 * resource when it rejects on duration.
 */
package cn.callalin.android.voyager.lib.business.album.viewmodel;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.album.config.BigPicBusinessType;
import cn.callalin.android.voyager.lib.business.album.model.RichVideo;
import cn.callalin.android.voyager.lib.util.ToastUtils;

public class RichVideoViewModel extends AbsAlbumViewModel {

  /**
   * Both limits are compared straight against richVideo.duration, so they only apply as written if
   * duration is in the same unit.
   */
  private static final long STORY_VIDEO_MIN_SELECT_DURATION = 3/*秒*/;
  private static final long STORY_VIDEO_MAX_SELECT_DURATION = 2 * 60/*秒*/;

  public RichVideo richVideo;

  public RichVideoViewModel(RichVideo video) {
    super(Type.RICH_VIDEO);
    this.richVideo = video;
  }

  /**
   * A null url never compares equal, not even to another null url.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof AbsAlbumViewModel) {
      AbsAlbumViewModel o = (AbsAlbumViewModel) obj;
      if (this.type == o.type) {
        return this.richVideo.url != null &&
                this.richVideo.url.equals(((RichVideoViewModel) obj).richVideo.url);
      }
    }
    return false;
  }

  /**
   * Shows the toast by default when the duration check fails.
   */
  public boolean checkVideoValid(BigPicBusinessType type) {
    return checkVideoValid(type, true);
  }

  public boolean checkVideoValid(BigPicBusinessType type, boolean showToast) {
    boolean isValid = false;
    if (richVideo != null) {
      isValid = true;
      // The bounds are exclusive. A duration of 2 fails the minimum check, while 3 passes;
      // likewise 120 passes the maximum check and 121 fails. Every other business type accepts any
      // non-null video.
      if (type == BigPicBusinessType.ForSelectVideo2PublishMoment) {
        if (richVideo.duration < STORY_VIDEO_MIN_SELECT_DURATION) {
          isValid = false;
          if (showToast) {
            ToastUtils.showResourceToast(R.string.vyg__video_duration_min_limit_for_short_video);
          }
        }
      } else if (type == BigPicBusinessType.ForXXXXXX) {
        if (richVideo.duration > STORY_VIDEO_MAX_SELECT_DURATION) {
          isValid = false;
          if (showToast) {
            ToastUtils.showResourceToast(R.string.vyg__video_duration_limit_for_story);
          }
        }
      }
    }
    return isValid;
  }

}
