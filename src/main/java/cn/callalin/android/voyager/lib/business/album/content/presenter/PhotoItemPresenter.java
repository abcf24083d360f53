/*
 * Binds one photo cell of the album grid and turns check-mark taps and long presses into selection
 * changes. bind loads the list-size image, draws the check mark from the view model's flags and
 * installs the listeners. Each listener changes isSelected and mirrors it in the adapter's model
 * set through addModel or removeModel. It then redraws the row and calls listener.refresh and
 * AlbumFloatScrollListener.refreshSelectorText. In ONLY_ONE mode the static singleSelected, also
 * used by the video presenter, names the chosen model, and the position stored on each bound model
 * lets a later tap redraw the previously chosen row.
 */
package cn.callalin.android.voyager.lib.business.album.content.presenter;

import android.view.View;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.content.AlbumFloatScrollListener;
import cn.callalin.android.voyager.lib.business.album.content.AlbumAdapter;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.RichPhotoViewHolder;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichPhotoViewModel;
import cn.callalin.android.voyager.lib.business.media.detail.ImageViewerLauncher;
import cn.callalin.android.voyager.lib.framework.imageload.AsImage;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.List;

public class PhotoItemPresenter extends AlbumItemPresenter<RichPhotoViewHolder, RichPhotoViewModel> {

    public PhotoItemPresenter(RichPhotoViewHolder holder, AlbumAdapter adapter) {
        super(holder, adapter);
    }

    @Override
    public void bind(final RichPhotoViewModel viewModel, final int position) {
        super.bind(viewModel, position);

        // Stored so that, in ONLY_ONE mode, another cell can call notifyItemChanged on this
        // model's row when it takes over the selection.
        viewModel.position = position;
        view.hideExtraLayout();

        AsImage.ofBitmap(viewModel.richPhoto.image.getListUrl())
                .setAsBitmap(true)
                .setPlaceholder(0)
                .into(view.albumImage);

        // The check mark appears only in selection mode, and setSelected mirrors isSelected so the
        // view shows the checked or unchecked look.
        if (viewModel.showSelector) {
            view.selectorImage.setVisibility(View.VISIBLE);
            if (viewModel.isSelected) {
                view.selectorImage.setSelected(true);
            } else {
                view.selectorImage.setSelected(false);
            }
        } else {
            view.selectorImage.setVisibility(View.GONE);
        }

        view.privateFlagImage.setVisibility(View.GONE);

        // 点击事件
        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cell itself never changes the selection; it only opens the viewer
                // when openDetail allows it.
                openDetail(viewModel);
            }
        });

        // 打钩事件
        view.selectorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while selection is switched off for the album or while this cell is not
                // in selection mode.
                if (!selectEnabled || !viewModel.showSelector) {
                    return;
                }

                // ONLY_ONE rule: with nothing chosen, the first tap picks this model. A tap on the
                // chosen model toggles it. A tap on another model selects it, clears the old one's
                // flag and adapter entry, redraws the old row by its stored position and makes
                // this model the new singleSelected.
                if (countMode == CountMode.ONLY_ONE) {
                    if (singleSelected == null) {
                        viewModel.isSelected = true;
                        adapter.addModel(viewModel);
                        singleSelected = viewModel;
                    } else if (singleSelected == viewModel) {
                        // After a deselect, singleSelected still points here, so the next tap on
                        // this cell takes this branch again and reselects it.
                        viewModel.isSelected = !viewModel.isSelected;
                        if (viewModel.isSelected) {
                            adapter.addModel(viewModel);
                        } else {
                            adapter.removeModel(viewModel);
                        }
                    } else {
                        viewModel.isSelected = !viewModel.isSelected;
                        if (viewModel.isSelected) {
                            adapter.addModel(viewModel);
                        } else {
                            adapter.removeModel(viewModel);
                        }
                        singleSelected.isSelected = false;
                        adapter.removeModel(singleSelected);
                        adapter.notifyItemChanged(singleSelected.position);
                        singleSelected = viewModel;
                    }
                } else if (countMode == CountMode.NO_LIMIT) {
                    viewModel.isSelected = !viewModel.isSelected;
                    if (viewModel.isSelected) {
                        adapter.addModel(viewModel);
                    } else {
                        adapter.removeModel(viewModel);
                    }
                } else if (countMode == CountMode.MAX_COUNT) {
                    // Deselecting is always allowed; selecting needs room. With maxCount 9 and 8
                    // models held, 8 + 1 <= 9 lets the tap through; with 9 held, the toast is
                    // shown and nothing is redrawn.
                    if (viewModel.isSelected || canSelectMore(viewModel)) {
                        viewModel.isSelected = !viewModel.isSelected;
                        if (viewModel.isSelected) {
                            adapter.addModel(viewModel);
                        } else {
                            adapter.removeModel(viewModel);
                        }
                    } else {
                        ToastUtils.showResourceToast(
                                R.string.vyg__photo_video_count_over,
                                new Object[]{maxCount, businessType.getContentTypeName()}
                        );
                        // Returning here skips the redraw and refresh calls below, since nothing
                        // changed.
                        return;
                    }
                }

                // Every accepted toggle ends here: redraw this row, then let the listener and the
                // floating selector text recount the selection.
                adapter.notifyItemChanged(position);
                listener.refresh();
                AlbumFloatScrollListener.refreshSelectorText();
            }
        });

        if (longPressEnabled) {
            view.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press on a cell already in selection mode toggles it by the same
                    // rules as the check-mark tap, except that selectEnabled is not checked.
                    if (viewModel.showSelector) {
                        if (countMode == CountMode.ONLY_ONE) {
                            if (singleSelected == null) {
                                viewModel.isSelected = true;
                                adapter.addModel(viewModel);
                                singleSelected = viewModel;
                            } else if (singleSelected == viewModel) {
                                viewModel.isSelected = !viewModel.isSelected;
                                if (viewModel.isSelected) {
                                    adapter.addModel(viewModel);
                                } else {
                                    adapter.removeModel(viewModel);
                                }
                            } else {
                                viewModel.isSelected = !viewModel.isSelected;
                                if (viewModel.isSelected) {
                                    adapter.addModel(viewModel);
                                } else {
                                    adapter.removeModel(viewModel);
                                }
                                singleSelected.isSelected = false;
                                adapter.removeModel(singleSelected);
                                adapter.notifyItemChanged(singleSelected.position);
                                singleSelected = viewModel;
                            }
                        } else if (countMode == CountMode.NO_LIMIT) {
                            viewModel.isSelected = !viewModel.isSelected;
                            if (viewModel.isSelected) {
                                adapter.addModel(viewModel);
                            } else {
                                adapter.removeModel(viewModel);
                            }
                        } else if (countMode == CountMode.MAX_COUNT) {
                            if (viewModel.isSelected || canSelectMore(viewModel)) {
                                viewModel.isSelected = !viewModel.isSelected;
                                if (viewModel.isSelected) {
                                    adapter.addModel(viewModel);
                                } else {
                                    adapter.removeModel(viewModel);
                                }
                            } else {
                                ToastUtils.showResourceToast(
                                        R.string.vyg__photo_video_count_over,
                                        new Object[]{maxCount, businessType.getContentTypeName()});
                                // Returning false at the limit leaves the long press unconsumed.
                                return false;
                            }
                        }

                        adapter.notifyItemChanged(position);
                    } else {
                        // A long press outside selection mode enters it: every adapter item gets a
                        // visible, cleared check mark. This model then becomes the first selection
                        // and singleSelected whatever the count mode, and listener.reset runs
                        // before the refresh.
                        List<AbsAlbumViewModel> albumViewModels = adapter.getItems();
                        for (int i = 0; i < albumViewModels.size(); i++) {
                            albumViewModels.get(i).showSelector = true;
                            albumViewModels.get(i).isSelected = false;
                        }
                        viewModel.isSelected = true;
                        adapter.addModel(viewModel);
                        singleSelected = viewModel;
                        adapter.notifyItemChanged(position);
                        listener.reset();
                    }
                    listener.refresh();
                    AlbumFloatScrollListener.refreshSelectorText();
                    return true;
                }
            });
        }

    }

    /**
     * Requires a non-empty list URL even though the viewer is given the detail URL. Only
     * ForSelectImage2BigVideo opens the viewer; every other business type returns false without
     * action.
     */
    private boolean openDetail(RichPhotoViewModel richPhotoViewModel) {
        if (!StringUtils.isNotEmpty(richPhotoViewModel.richPhoto.image.getListUrl())) {
            return false;
        }

        switch (businessType) {
            case ForSelectImage2BigVideo:
                ImageViewerLauncher.showImage(richPhotoViewModel.richPhoto.image.getDetailUrl());
                return true;
            default:
                return false;
        }
    }

    protected boolean canSelectMore(RichPhotoViewModel richPhotoViewModel) {
        // True when no count mode is set or the mode is not MAX_COUNT. Otherwise it is true only
        // if one more model keeps the adapter's count within maxCount, e.g. maxCount 3 with 2 held
        // gives 3 <= 3.
        return countMode == null || !(countMode == CountMode.MAX_COUNT) || adapter.getModelCount() + 1 <= maxCount;
    }
}
