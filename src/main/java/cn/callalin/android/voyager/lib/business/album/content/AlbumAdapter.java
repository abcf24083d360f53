/*
 * Adapts album view models into a grid. The base adapter's integer view type is read as an ordinal
 * of VygBaseItemViewModel.Type, and that ordinal picks both the view holder and the matching
 * presenter. Fluent setters store selection settings, and each presenter copies them once when it
 * is created, so they must be set before items are bound. Separately from the displayed items, the
 * adapter keeps a list of selected models, which AlbumFloatScrollListener fills and empties.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter;
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter;
import cn.callalin.android.voyager.lib.base.item.holder.ItemView;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.album.config.BigPicBusinessType;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.content.presenter.AlbumItemPresenter;
import cn.callalin.android.voyager.lib.business.album.content.presenter.PhotoItemPresenter;
import cn.callalin.android.voyager.lib.business.album.content.presenter.SectionItemPresenter;
import cn.callalin.android.voyager.lib.business.album.content.presenter.VideoItemPresenter;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.BaseAlbumViewHolder;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.HeaderViewHolder;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.RichPhotoViewHolder;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.RichVideoViewHolder;
import cn.callalin.android.voyager.lib.business.album.presenter.AlbumPresenter;
import cn.callalin.android.voyager.lib.business.album.presenter.EmptyAlbumPresenter;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;

import java.util.LinkedList;
import java.util.List;

public class AlbumAdapter extends BaseItemAdapter<AbsAlbumViewModel> {
    protected boolean selectable;
    protected boolean selectorEnabled = true;
    /**
     * Selected models, kept apart from the displayed items. addModel does not check for duplicates
     * and removeModel drops the first equal element, so getModelCount counts each add.
     */
    private List<AbsAlbumViewModel> models = new LinkedList<>();

    protected CountMode countMode;
    protected int spanCount;
    /**
     * Defaults to an EmptyAlbumPresenter, so presenters get a non-null listener unless a caller
     * passes null.
     */
    protected AlbumPresenter selectionCallback = new EmptyAlbumPresenter();

    protected BigPicBusinessType businessType;

    public AlbumAdapter(BigPicBusinessType businessType) {
        this.businessType = businessType;
        // Clears the static singleSelected of AlbumItemPresenter, which all presenters share, so a
        // new adapter does not start with a single selection left from an earlier one.
        AlbumItemPresenter.singleSelected = null;
    }

    public void addModel(AbsAlbumViewModel model) {
        models.add(model);
    }

    public void removeModel(AbsAlbumViewModel model) {
        models.remove(model);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the selection
     * directly.
     */
    public List<AbsAlbumViewModel> getModels() {
        return models;
    }

    public int getModelCount() {
        return models.size();
    }

    /**
     * set longPress enabled
     */
    public AlbumAdapter setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }

    public AlbumAdapter setSelectionCallback(AlbumPresenter callback) {
        this.selectionCallback = callback;
        return this;
    }

    public AlbumAdapter setCountMode(CountMode countMode) {
        this.countMode = countMode;
        return this;
    }

    public AlbumAdapter setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    @Override
    protected ItemView createCustomItemView(ViewGroup parent, int type) {
        return createItemView(parent, type);
    }

    @Override
    protected BaseItemPresenter createCustomPresenter(ItemView itemView, int type) {
        return createAlbumItemPresenter(itemView, type);
    }

    protected BaseAlbumViewHolder createItemView(ViewGroup parent, int type) {
        BaseAlbumViewHolder holder = null;
        // The view type is an ordinal into Type.values(). A value out of range throws, and any
        // type other than the three handled here returns a null holder.
        VygBaseItemViewModel.Type modelType = VygBaseItemViewModel.Type.values()[type];
        switch (modelType) {
            case ALBUM_SECTION:
                holder = new HeaderViewHolder(parent);
                break;
            case RICH_PHOTO:
                holder = new RichPhotoViewHolder(parent);
                break;
            case RICH_VIDEO:
                holder = new RichVideoViewHolder(parent);
                break;
            default:
                break;
        }

        return holder;
    }

    protected AlbumItemPresenter createAlbumItemPresenter(ItemView itemView, int type) {
        VygBaseItemViewModel.Type modelType = VygBaseItemViewModel.Type.values()[type];
        AlbumItemPresenter albumItemPresenter = null;
        switch (modelType) {
            case ALBUM_SECTION:
                // Each cast relies on createItemView having built the holder for the same type
                // value, so the two switches must stay in step.
                albumItemPresenter = new SectionItemPresenter((HeaderViewHolder) itemView, this);
                break;
            case RICH_PHOTO:
                albumItemPresenter = new PhotoItemPresenter((RichPhotoViewHolder) itemView, this);
                break;
            case RICH_VIDEO:
                albumItemPresenter = new VideoItemPresenter((RichVideoViewHolder) itemView, this);
                break;
            default:
                break;
        }

        // Settings are copied once per presenter here, so changing them later through the setters
        // does not reach presenters that already exist.
        if (albumItemPresenter != null) {
            albumItemPresenter.setBusinessType(businessType);
            albumItemPresenter.setLongPressEnabled(selectable);
            albumItemPresenter.setSelectEnabled(selectorEnabled);
            albumItemPresenter.setListener(selectionCallback);
            albumItemPresenter.setCountMode(countMode);
            albumItemPresenter.setMaxCount(spanCount);
        }

        return albumItemPresenter;
    }
}
