/*
 * Drives a floating section header over a grid of album items. On scroll it finds the section of
 * the first visible item, shows that section's date, pushes the header up as the next section's
 * row approaches, and updates the select/cancel label. Tapping the label selects or deselects the
 * current section's items: it writes isSelected and showSelector on the view models, adds or
 * removes them from the adapter's selected-model list, then refreshes the rows and the callback.
 * The label view and the current section are static, so refreshSelectorText needs no instance and
 * every instance shares them.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.album.config.BigPicBusinessType;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.presenter.AlbumPresenter;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.SectionHeaderViewModel;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.List;

public class AlbumFloatScrollListener extends RecyclerView.OnScrollListener {
    private BigPicBusinessType businessType;
    private AlbumAdapter adapter;
    /**
     * Number of items after the first visible one that findNextSectionModel inspects when looking
     * for the next section header.
     */
    private int lookAheadCount;
    private RecyclerView recyclerView;
    private LinearLayout headerLayout;
    private TextView dateView;

    /**
     * Limit on the adapter's selected-model count under MAX_COUNT; it is also shown in the
     * over-limit toast.
     */
    protected int maxCount;
    /**
     * Constructing another listener replaces this shared label view.
     */
    private static TextView selectorView;
    private static SectionHeaderViewModel currentSection;
    private CountMode countMode;
    private AlbumPresenter callback;

    public void setCallback(AlbumPresenter callback) {
        this.callback = callback;
    }

    public AlbumFloatScrollListener(LinearLayout headerLayout, RecyclerView recyclerView, AlbumAdapter adapter, int lookAheadCount, BigPicBusinessType businessType, CountMode countMode, int maxCount) {
        this.headerLayout = headerLayout;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.lookAheadCount = lookAheadCount;
        this.businessType = businessType;
        this.countMode = countMode;
        this.maxCount = maxCount;
        dateView = (TextView) headerLayout.findViewById(R.id.tv_date);
        selectorView = (TextView) headerLayout.findViewById(R.id.tv_selector);

        // The video-to-moment flow gets no select-all label; every other business type shows it
        // and routes taps to onSelectorClick.
        if (businessType == BigPicBusinessType.ForSelectVideo2PublishMoment) {
            selectorView.setVisibility(View.GONE);
        } else {
            selectorView.setVisibility(View.VISIBLE);
            selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectorClick();
                }
            });
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 当有数据时才显示头部等
        if (!CollectionUtils.isEmpty(adapter.getItems())) {
            // The layout manager must be a GridLayoutManager or this cast throws. If the first
            // visible position has no laid-out holder yet, the update waits for a later scroll.
            int firstVisibleItemPosition = ((GridLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (this.recyclerView.findViewHolderForLayoutPosition(firstVisibleItemPosition) == null)
                return;

            View firstVisibleChildView = this.recyclerView.findViewHolderForLayoutPosition(firstVisibleItemPosition).itemView;
            int firstVisibleChildViewTop = firstVisibleChildView.getTop();
            // is first item valid
            int adapterSize = adapter.getItems().size();
            if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < adapterSize) {
                AbsAlbumViewModel firstViewModel = adapter.getItems().get(firstVisibleItemPosition);
                // 显示当前头布局数据
                if (firstViewModel == null || CollectionUtils.isEmpty(firstViewModel.albumViewModelList)) {
                    return;
                } else {
                    // Index 0 of the item's albumViewModelList is taken as its section header and
                    // becomes the shared currentSection.
                    currentSection = (SectionHeaderViewModel) firstViewModel.albumViewModelList.get(0);
                }

                AbsAlbumViewModel nextViewModel = findNextSectionModel(firstVisibleItemPosition);
                // findNextSectionModel may return an item that is not a header, so the type is
                // checked again here.
                boolean isNextViewModelSection = nextViewModel != null && nextViewModel.type == VygBaseItemViewModel.Type.ALBUM_SECTION;
                if (isNextViewModelSection && headerLayout != null) {
                    int firstVisibleChildViewBottom = firstVisibleChildViewTop + firstVisibleChildView.getHeight();
                    // When a next header is coming and the first visible row's bottom sits above
                    // the floating header's bottom edge, the header shifts up by the overlap so
                    // the next header seems to push it out. Example: a row with top -30 and height
                    // 100 has its bottom at 70; with a header height of 80 the translation is -10.
                    if (firstVisibleChildViewBottom < headerLayout.getHeight()) {
                        int dy1 = firstVisibleChildViewTop + firstVisibleChildView.getHeight() - headerLayout.getHeight();
                        headerLayout.setTranslationY(dy1);
                        refreshSelectorText();
                    } else {
                        refreshSelectorText();
                        headerLayout.setTranslationY(0);
                    }
                } else {
                    if (headerLayout != null) {
                        refreshSelectorText();
                        headerLayout.setTranslationY(0); // reset
                    }
                }

                // set content, section not include header
                if (dateView != null) {
                    long time = 0;
                    try {
                        // 秒转为毫秒
                        time = Long.parseLong(currentSection.date) * 1000;
                    } catch (Exception e) {
                        LogUtils.debug("", e.getMessage());
                    }
                    // Dates are stored in seconds. A value that fails to parse or is not positive
                    // is shown as the raw string; for example "60" becomes 60000 ms and is
                    // formatted with its weekday.
                    if (time > 0) {
                        dateView.setText(DateUtils.formatDateWithWeekday(time));
                    } else {
                        dateView.setText(currentSection.date);
                    }
                }
            }
        }
    }

    public void hide() {
        headerLayout.setVisibility(View.GONE);
    }

    /**
     * Makes the header visible and takes the section of the first adapter item as current. If
     * there is no first item, or its index 0 is not a SectionHeaderViewModel, it returns and
     * leaves the date and label unchanged.
     */
    public void show() {
        headerLayout.setVisibility(View.VISIBLE);
        try {
            currentSection = (SectionHeaderViewModel) adapter.getItems().get(0).albumViewModelList.get(0);
        } catch (Exception e) {
            return;
        }
        if (dateView != null) {
            long time = 0;
            try {
                time = Long.parseLong(currentSection.date) * 1000;
            } catch (Exception e) {
                LogUtils.debug("", e.getMessage());
            }
            if (time > 0) {
                dateView.setText(DateUtils.formatDateWithWeekday(time));
            } else {
                dateView.setText(currentSection.date);
            }
        }
        // Unlike refreshSelectorText, this sets the label from isAllItemSelected alone and does
        // not check showSelector.
        if (currentSection.isAllItemSelected()) {
            selectorView.setText("取消选择");
        } else {
            selectorView.setText("选择");
        }
    }

    /**
     * When selection mode is already on, a tap deselects the whole section if every item is
     * selected, and otherwise selects the unselected items. When selection mode is off, a tap
     * first turns it on across all sections and then selects the current one. Both paths end by
     * refreshing the section's rows and calling callback.refresh.
     */
    private void onSelectorClick() {
        if (currentSection == null) return;

        // 取消选择
        if (currentSection.showSelector) {
            if (currentSection.isAllItemSelected()) {
                // Deselecting runs from index 0, so the header entry is also cleared and removed
                // from the selected-model list.
                for (int i = 0, size = currentSection.albumViewModelList.size(); i < size; i++) {
                    currentSection.albumViewModelList.get(i).isSelected = false;
                    currentSection.albumViewModelList.get(i).showSelector = true; // auto show status ok
                    adapter.removeModel(currentSection.albumViewModelList.get(i));
                }
                selectorView.setText("选择");
            } else {
                // 选择当前分段
                if (countMode == CountMode.MAX_COUNT) {
                    // On failure the label stays unchanged, but items added before the limit was
                    // hit remain selected.
                    SelectAllResult result = selectAllInSection(currentSection);
                    if (result == SelectAllResult.Success) {
                        selectorView.setText("取消选择");
                    } else if (result == SelectAllResult.FailOverMaxCount) {
                        ToastUtils.showResourceToast(R.string.vyg__photo_video_count_over, maxCount, businessType.getContentTypeName());
                    } else if (result == SelectAllResult.FailVideoFileInvalid) {
                        ToastUtils.showResourceToast(R.string.vyg__video_duration_limit);
                    }
                } else {
                    // Without a count limit, every unselected entry from index 0, header included,
                    // is selected and added.
                    for (int i = 0, size = currentSection.albumViewModelList.size(); i < size; i++) {
                        if (!currentSection.albumViewModelList.get(i).isSelected) {
                            currentSection.albumViewModelList.get(i).isSelected = true;
                            currentSection.albumViewModelList.get(i).showSelector = true; // auto show status ok
                            adapter.addModel(currentSection.albumViewModelList.get(i));
                        }
                    }
                    selectorView.setText("取消选择");
                }
            }
        } else {
            // 显示LongPressed，手动选择，并选择当前分段
            List<AbsAlbumViewModel> models = adapter.getItems();
            for (int i = 0, size = models.size(); i < size; i++) {
                if (models.get(i).type == VygBaseItemViewModel.Type.ALBUM_SECTION) {
                    // This local variable shadows the static currentSection only inside the loop;
                    // after the loop the static field again names the visible section.
                    SectionHeaderViewModel currentSection = (SectionHeaderViewModel) models.get(i);
                    currentSection.showSelector = true;
                    // Items from index 1 that had no selector shown get one and are cleared; items
                    // already showing a selector keep their state.
                    for (int j = 1; j < currentSection.albumViewModelList.size(); j++) {
                        if (!currentSection.albumViewModelList.get(j).showSelector) {
                            currentSection.albumViewModelList.get(j).showSelector = true;
                            currentSection.albumViewModelList.get(j).isSelected = false;
                        }
                    }
                }
            }

            if (countMode == CountMode.MAX_COUNT) {
                SelectAllResult result = selectAllInSection(currentSection);
                if (result == SelectAllResult.Success) {
                    selectorView.setText("取消选择");
                } else if (result == SelectAllResult.FailOverMaxCount) {
                    ToastUtils.showResourceToast(R.string.vyg__photo_video_count_over, maxCount, businessType.getContentTypeName());
                } else if (result == SelectAllResult.FailVideoFileInvalid) {
                    ToastUtils.showResourceToast(R.string.vyg__video_duration_limit);
                }
            } else {
                for (int i = 0, size = currentSection.albumViewModelList.size(); i < size; i++) {
                    currentSection.albumViewModelList.get(i).isSelected = true;
                    currentSection.albumViewModelList.get(i).showSelector = true;
                    adapter.addModel(currentSection.albumViewModelList.get(i));
                }
                selectorView.setText("取消选择");
            }

            currentSection.showSelector = true;
            // callback.reset runs only on this path, after selection mode has been switched on.
            if (callback != null)
                callback.reset();
        }
        // Rows are refreshed from the section's adapter position, covering as many rows as its
        // albumViewModelList has entries.
        adapter.notifyItemRangeChanged(currentSection.position, currentSection.albumViewModelList.size());
        if (callback != null) {
            callback.refresh();
        }
    }

    /**
     * Does nothing until a section has been seen. It shows "取消选择" only when selection mode is on
     * and every item is selected.
     */
    public static void refreshSelectorText() {
        if (currentSection == null) return;

        if (currentSection.showSelector) {
            if (currentSection.isAllItemSelected()) {
                selectorView.setText("取消选择");
            } else {
                selectorView.setText("选择");
            }
        } else {
            selectorView.setText("选择");
        }
    }

    /**
     * When the first visible item is a header, this returns the item right after it. Otherwise it
     * scans up to lookAheadCount following items and returns the first header found, or else the
     * last item checked, or null if none exist. Example: with lookAheadCount 4 at position 10, it
     * checks positions 11 to 14.
     */
    private AbsAlbumViewModel findNextSectionModel(int firstVisibleItemPosition) {
        AbsAlbumViewModel nextViewModel = null;
        if (adapter.getItems().get(firstVisibleItemPosition).type == VygBaseItemViewModel.Type.ALBUM_SECTION && firstVisibleItemPosition + 1 < adapter.getItems().size()) {
            nextViewModel = adapter.getItems().get(firstVisibleItemPosition + 1);
        } else {
            for (int i = 0; i < lookAheadCount; i++) {
                if (firstVisibleItemPosition + 1 + i < adapter.getItems().size()) {
                    nextViewModel = adapter.getItems().get(firstVisibleItemPosition + 1 + i);
                    if (nextViewModel.type == VygBaseItemViewModel.Type.ALBUM_SECTION) {
                        return nextViewModel;
                    }
                }
            }
        }
        return nextViewModel;
    }

    /**
     * Adds unselected items of the section, from index 1, to the adapter's selected list until
     * maxCount is reached. Invalid videos are skipped and recorded as FailVideoFileInvalid while
     * the loop continues. Reaching the limit returns FailOverMaxCount at once and keeps the items
     * added so far. Example: with maxCount 5, 3 already selected and 4 unselected photos, it adds
     * two and then fails. For any mode other than MAX_COUNT it returns Success and changes
     * nothing.
     */
    protected SelectAllResult selectAllInSection(SectionHeaderViewModel sectionViewModel) {
        SelectAllResult resultCode = SelectAllResult.Success;

        if (countMode == null || countMode != CountMode.MAX_COUNT) {
            // should not come here
        } else {
            for (int i = 1; i < sectionViewModel.albumViewModelList.size(); i++) {
                // only add, not change
                if (!sectionViewModel.albumViewModelList.get(i).isSelected) {
                    if (sectionViewModel.albumViewModelList.get(i).type == VygBaseItemViewModel.Type.RICH_VIDEO) {
                        // check video file
                        boolean fileOK = ((RichVideoViewModel) sectionViewModel.albumViewModelList.get(i)).checkVideoValid(businessType, false);
                        if (!fileOK) {
                            resultCode = SelectAllResult.FailVideoFileInvalid;
                            continue; // not auto break
                        }
                        if (adapter.getModelCount() + 1 > maxCount) {
                            return SelectAllResult.FailOverMaxCount;
                        }
                        sectionViewModel.albumViewModelList.get(i).isSelected = true;
                        adapter.addModel(sectionViewModel.albumViewModelList.get(i));
                    } else {
                        if (adapter.getModelCount() + 1 > maxCount) {
                            return SelectAllResult.FailOverMaxCount;
                        }
                        sectionViewModel.albumViewModelList.get(i).isSelected = true;
                        adapter.addModel(sectionViewModel.albumViewModelList.get(i));
                    }
                }
            }
        }
        return resultCode;
    }

    /**
     * Outcome of selectAllInSection; onSelectorClick picks the label or the toast from it.
     */
    private enum SelectAllResult {
        Success,
        FailOverMaxCount,
        FailVideoFileInvalid
    }
}
