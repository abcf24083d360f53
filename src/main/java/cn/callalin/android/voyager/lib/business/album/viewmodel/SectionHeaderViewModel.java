/*
 * Date section header row in the album list. It reports whether its rows are all selected and
 * formats its date lazily.
 */
package cn.callalin.android.voyager.lib.business.album.viewmodel;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.util.DateUtils;

public class SectionHeaderViewModel extends AbsAlbumViewModel {

  public String date;
  private String dateShow;

  public SectionHeaderViewModel() {
    super(Type.ALBUM_SECTION);
  }

  /**
   * Checks from index 1, skipping index 0, so a list with zero or one entries gives true.
   * albumViewModelList must already be set.
   */
  public boolean isAllItemSelected() {
    int count = albumViewModelList.size();
    for(int i=1; i<count; i++) {
      AbsAlbumViewModel item = albumViewModelList.get(i);
      if(!item.isSelected) {
        return false;
      }
    }
    return true;
  }

  /**
   * Treats date as seconds, so "12" becomes 12000 ms before formatting, and caches the result. A
   * non-numeric or non-positive date is shown unchanged.
   */
  public String dateShow() {
    if(StringUtils.isEmpty(this.dateShow)) {
      long dateInMilli = 0;
      try {
        dateInMilli = Long.parseLong(this.date) * 1000L;
      }catch (Exception e) {LogUtils.debug("", e.getMessage());}
      if(dateInMilli > 0) {
        this.dateShow = DateUtils.formatDateWithWeekday(dateInMilli);
      }else {
        this.dateShow = this.date;
      }
    }
    return this.dateShow;
  }

}
