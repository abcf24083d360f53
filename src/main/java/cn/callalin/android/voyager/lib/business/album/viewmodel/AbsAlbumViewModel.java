/*
 * Abstract base for album list rows that holds a shared row list, its own position and two
 * selection flags; subclasses pass their item Type to the superclass.
 */
package cn.callalin.android.voyager.lib.business.album.viewmodel;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

import java.util.List;

public abstract class AbsAlbumViewModel extends VygBaseItemViewModel {

  public List<AbsAlbumViewModel> albumViewModelList;
  public int position;
  public boolean isSelected;
  public boolean showSelector;

  public AbsAlbumViewModel(Type type) {
    super(type);
  }
}
