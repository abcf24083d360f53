/*
 * Holds the selection settings that the album's item presenters share: the business type, the
 * count mode and its limit, whether the check mark and long press act, the listener told after a
 * selection change, and the adapter that keeps the selected models. Subclasses read these fields
 * inside their click handlers, so the setters should run before a bound item is touched.
 */
package cn.callalin.android.voyager.lib.business.album.content.presenter;

import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;
import cn.callalin.android.voyager.lib.business.album.config.BigPicBusinessType;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.content.AlbumAdapter;
import cn.callalin.android.voyager.lib.business.album.presenter.AlbumPresenter;
import cn.callalin.android.voyager.lib.business.album.presenter.EmptyAlbumPresenter;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;

public abstract class AlbumItemPresenter<UI extends BaseViewHolder, VM extends AbsAlbumViewModel> extends BaseItemPresenter<UI, VM> {

    protected BigPicBusinessType businessType;

    protected CountMode countMode;
    /**
     * Only read in MAX_COUNT mode, where a selection may grow to exactly this many models.
     */
    protected int maxCount;

    protected boolean selectEnabled;
    protected boolean longPressEnabled;

    // The model selected in ONLY_ONE mode, shared by all items
    public static AbsAlbumViewModel singleSelected;

    /**
     * Starts as an EmptyAlbumPresenter, so refresh and reset can be called on it before
     * setListener runs.
     */
    protected AlbumPresenter listener = new EmptyAlbumPresenter();

    protected AlbumAdapter adapter;

    public AlbumItemPresenter(UI ui, AlbumAdapter adapter) {
        super(ui);
        this.adapter = adapter;
    }

    public void setBusinessType(BigPicBusinessType businessType) {
        this.businessType = businessType;
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }

    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
    }

    public void setListener(AlbumPresenter listener) {
        this.listener = listener;
    }

    public void setCountMode(CountMode countMode) {
        this.countMode = countMode;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
