/*
 * Wraps a RichPhoto as an album row and identifies it by its thumbnail URL, which is the image's
 * list URL. Both equals and hashCode use that URL.
 */
package cn.callalin.android.voyager.lib.business.album.viewmodel;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.album.model.RichPhoto;

public class RichPhotoViewModel extends AbsAlbumViewModel {

  public RichPhoto richPhoto;

  public RichPhotoViewModel(RichPhoto richPhoto) {
    super(Type.RICH_PHOTO);
    this.richPhoto = richPhoto;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Null photo or null thumbnail URL hashes to 0; otherwise the URL's hash plus 31.
    String url = (richPhoto == null) ? null : getThumbnailUrl();
    return (url == null) ? 0 : url.hashCode() + prime;
  }

  /**
   * Any object that is not an AbsAlbumViewModel is unequal. Otherwise the type fields must match,
   * both sides must hold a non-null photo, and then the thumbnail URLs are compared.
   */
  @Override
  public boolean equals(Object obj) {
    boolean equals = true;
    if (obj instanceof AbsAlbumViewModel) {
      AbsAlbumViewModel o = (AbsAlbumViewModel) obj;
      equals &= this.type == o.type;
      if (equals) {
        equals &= this.richPhoto != null && ((RichPhotoViewModel) obj).richPhoto != null;
        if (equals) {
          String url1 = this.getThumbnailUrl();
          if (url1 != null) {
            equals &= url1.equals(((RichPhotoViewModel) obj).getThumbnailUrl());
            if (!equals) {
              return false;
            }
          }
        }
      }
    } else {
      return false;
    }
    return equals;
  }

  /**
   * This dereferences richPhoto directly, so hashCode checks richPhoto for null before calling it.
   * A photo with no image yields null rather than throwing.
   */
  public String getThumbnailUrl() {
    return richPhoto.image != null ?
            richPhoto.image.getListUrl() :
            null;
  }
}
