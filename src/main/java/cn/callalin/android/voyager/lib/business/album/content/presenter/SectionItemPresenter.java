/*
 * Binds a dated section header and its select-all label, which selects or clears the models in the
 * header's albumViewModelList. bind writes the date and the label text, then shows the label only
 * when selection is enabled and the mode is not ONLY_ONE. The label's click handler changes each
 * item's flags, mirrors them in the adapter through addModel or removeModel, redraws the header
 * and the rows after it, and calls listener.refresh. In MAX_COUNT mode the selecting itself is
 * done by canSelectMore, which adds items one at a time until the limit would be passed.
 */
package cn.callalin.android.voyager.lib.business.album.content.presenter;

import android.view.View;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.content.AlbumAdapter;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.HeaderViewHolder;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.SectionHeaderViewModel;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.List;

public class SectionItemPresenter extends AlbumItemPresenter<HeaderViewHolder, SectionHeaderViewModel> {

    public SectionItemPresenter(HeaderViewHolder headerViewHolder, AlbumAdapter adapter) {
        super(headerViewHolder, adapter);
    }

    @Override
    public void bind(final SectionHeaderViewModel sectionModel, final int position) {
        super.bind(sectionModel, position);

        sectionModel.position = position;

        view.dateText.setText(sectionModel.dateShow());
        // The label reads as deselect (取消选择) only when selection mode is on and every item in the
        // section is already selected; otherwise it offers select (选择).
        if (sectionModel.showSelector) {
            if (sectionModel.isAllItemSelected()) {
                view.selectorText.setText("取消选择");
            } else {
                view.selectorText.setText("选择");
            }
        } else {
            view.selectorText.setText("选择");
        }
        if (selectEnabled) {
            bindSelectAll(sectionModel, position);
            view.selectorText.setVisibility(View.VISIBLE);
        } else {
            view.selectorText.setVisibility(View.GONE);
        }
        // Checked after the selectEnabled branch so that it overrides it: in ONLY_ONE mode a
        // header never offers select-all.
        if (countMode == CountMode.ONLY_ONE) {
            view.selectorText.setVisibility(View.GONE);
        }
    }

    private void bindSelectAll(final SectionHeaderViewModel sectionModel, final int position) {
        view.selectorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sectionModel.showSelector) {
                    // With the whole section selected, a click clears every item and removes it
                    // from the adapter's set while keeping its check mark visible.
                    if (sectionModel.isAllItemSelected()) {
                        for (int i = 0, size = sectionModel.albumViewModelList.size(); i < size; i++) {
                            sectionModel.albumViewModelList.get(i).isSelected = false;
                            sectionModel.albumViewModelList.get(i).showSelector = true;
                            adapter.removeModel(sectionModel.albumViewModelList.get(i));
                        }
                        view.selectorText.setText("选择");
                    } else {
                        // In MAX_COUNT mode the label flips only if canSelectMore fitted the whole
                        // section. On failure, the items it already added stay selected and the
                        // toast is shown.
                        if (countMode == CountMode.MAX_COUNT) {
                            if (canSelectMore(sectionModel)) {
                                view.selectorText.setText("取消选择");
                            } else {
                                ToastUtils.showResourceToast(R.string.vyg__photo_video_count_over, new Object[]{maxCount, businessType.getContentTypeName()});
                            }
                        } else {
                            // Other modes call addModel only for items that were not selected yet.
                            for (int i = 0, size = sectionModel.albumViewModelList.size(); i < size; i++) {
                                if (!sectionModel.albumViewModelList.get(i).isSelected) {
                                    sectionModel.albumViewModelList.get(i).isSelected = true;
                                    sectionModel.albumViewModelList.get(i).showSelector = true;
                                    adapter.addModel(sectionModel.albumViewModelList.get(i));
                                }
                            }
                            view.selectorText.setText("取消选择");
                        }
                    }
                } else {
                    // Outside selection mode, the click first turns selection mode on for every
                    // section header in the adapter and shows the check marks of their items,
                    // clearing any item that was not yet in selection mode.
                    List<AbsAlbumViewModel> viewModels = adapter.getItems();
                    for (int i = 0, size = viewModels.size(); i < size; i++) {
                        if (viewModels.get(i).type == VygBaseItemViewModel.Type.ALBUM_SECTION) {
                            SectionHeaderViewModel header = (SectionHeaderViewModel) viewModels.get(i);
                            header.showSelector = true;
                            for (int j = 1; j < header.albumViewModelList.size(); j++) {
                                if (!header.albumViewModelList.get(j).showSelector) {
                                    header.albumViewModelList.get(j).showSelector = true;
                                    header.albumViewModelList.get(j).isSelected = false;
                                }
                            }
                        }
                    }
                    if (countMode == CountMode.MAX_COUNT) {
                        if (canSelectMore(sectionModel)) {
                            view.selectorText.setText("取消选择");
                        } else {
                            ToastUtils.showResourceToast(R.string.vyg__photo_video_count_over, new Object[]{maxCount, businessType.getContentTypeName()});
                        }
                    } else {
                        for (int i = 0, size = sectionModel.albumViewModelList.size(); i < size; i++) {
                            sectionModel.albumViewModelList.get(i).isSelected = true;
                            sectionModel.albumViewModelList.get(i).showSelector = true;
                            adapter.addModel(sectionModel.albumViewModelList.get(i));
                        }
                        view.selectorText.setText("取消选择");
                    }
                    // listener.reset runs only on this entry into selection mode, after the
                    // section's items have been chosen.
                    sectionModel.showSelector = true;
                    listener.reset();
                }
                // Redraws albumViewModelList.size() rows starting at the header's own position,
                // e.g. a header at 10 with 4 items redraws rows 10 to 13.
                adapter.notifyItemRangeChanged(position, sectionModel.albumViewModelList.size());
                listener.refresh();
            }
        });
    }

    /**
     * Works by selecting, not just by testing: each unselected item it walks over is added if the
     * adapter's count plus one stays within maxCount. With maxCount 5, 3 held and three unselected
     * items, two are added and the third makes it return false. Outside MAX_COUNT it returns true
     * and changes nothing.
     */
    protected boolean canSelectMore(SectionHeaderViewModel sectionModel) {
        boolean canSelect = true;
        if (countMode != null && countMode == CountMode.MAX_COUNT) {
            for (int i = 1; i < sectionModel.albumViewModelList.size(); i++) {
                if (!sectionModel.albumViewModelList.get(i).isSelected) {
                    if (adapter.getModelCount() + 1 > maxCount) {
                        return false;
                    } else {
                        sectionModel.albumViewModelList.get(i).isSelected = true;
                        adapter.addModel(sectionModel.albumViewModelList.get(i));
                    }
                }
            }
        }
        return canSelect;
    }
}
