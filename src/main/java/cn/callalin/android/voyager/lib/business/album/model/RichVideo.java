/*
 * Video media model whose constructor sets type to RichVideo; it carries a duration, a url, a
 * cover image and a template id.
 */
package cn.callalin.android.voyager.lib.business.album.model;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage;

public class RichVideo extends AbsRichMedia {

  public long duration;
  public String url;
  public FeedImage image;

  public long templateId;

  public RichVideo() {
    this.type = RichVideo;
  }


}
