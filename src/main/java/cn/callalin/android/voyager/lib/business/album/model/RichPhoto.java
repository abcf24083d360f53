/*
 * Photo media model whose constructor sets type to RichPhoto and which holds a feed image.
 */
package cn.callalin.android.voyager.lib.business.album.model;

import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage;

public class RichPhoto extends AbsRichMedia {


  public RichPhoto() {
    this.type = RichPhoto;
  }

  public FeedImage image;

}
