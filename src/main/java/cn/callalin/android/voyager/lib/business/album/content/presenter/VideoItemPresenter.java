/*
 * Binds one video cell of the album grid: a debug-only path line, the duration, a rounded cover
 * image and the check mark, plus tap, check-mark and long-press handlers. A tap plays the local
 * file for two business types. The check mark and long press change isSelected, mirror it in the
 * adapter through addModel or removeModel, redraw the row and call listener.refresh and
 * AlbumFloatScrollListener.refreshSelectorText. A long press on a selectable cell also needs
 * checkVideoValid for the current business type. ONLY_ONE selection goes through the static
 * singleSelected also used by the photo presenter, and each model's stored position lets another
 * cell redraw it.
 */
package cn.callalin.android.voyager.lib.business.album.content.presenter;

import android.view.View;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.album.config.CountMode;
import cn.callalin.android.voyager.lib.business.album.content.AlbumAdapter;
import cn.callalin.android.voyager.lib.business.album.content.AlbumFloatScrollListener;
import cn.callalin.android.voyager.lib.business.album.content.viewholder.RichVideoViewHolder;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.framework.imageload.AsImage;
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.FileUtils;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import java.util.List;

public class VideoItemPresenter extends AlbumItemPresenter<RichVideoViewHolder, RichVideoViewModel> {

    public VideoItemPresenter(RichVideoViewHolder richVideoViewHolder, AlbumAdapter adapter) {
        super(richVideoViewHolder, adapter);
    }

    @Override
    public void bind(final RichVideoViewModel viewModel, final int position) {
        super.bind(viewModel, position);

        // Kept on the model so that a later ONLY_ONE choice made in another cell can redraw this
        // row through singleSelected.position.
        viewModel.position = position;

        // The raw video URL is shown on the cell only in debuggable builds.
        if (CallalinConfig.isDebuggable()) {
            view.videoPath.setVisibility(View.VISIBLE);
            view.videoPath.setText(viewModel.richVideo.url);
        } else {
            view.videoPath.setVisibility(View.GONE);
        }

        view.privateFlagImage.setVisibility(View.GONE);

        // hide videoPlayImage
        view.videoPlayImage.setVisibility(View.GONE);

        // A duration of zero or less hides the label rather than showing a formatted zero.
        if (viewModel.richVideo.duration > 0) {
            view.videoDuration.setVisibility(View.VISIBLE);
            view.videoDuration.setText(DateUtils.formatDuration(viewModel.richVideo.duration, false));
        } else {
            view.videoDuration.setVisibility(View.GONE);
        }

        // Falls back to the video URL itself when the model has no cover image, so the loader is
        // pointed at the video source.
        String coverUrl = viewModel.richVideo.image != null ? viewModel.richVideo.image.getListUrl() : viewModel.richVideo.url;

        // An empty cover URL starts no load, so videoCover is cleared.
        if (StringUtils.isNotEmpty(coverUrl)) {
            AsImage.ofBitmap(coverUrl)
                    .setPlaceholder(0)
                    .setRadius(DisplayUtils.dpToPx(6.0F))
                    .into(view.videoCover);
        } else {
            view.videoCover.setImageDrawable(null);
        }

        // The check mark shows only in selection mode, and its selected state follows isSelected.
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

        // 点击事件
        view.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the cell plays the video and never changes the selection.
                playVideo(viewModel);
            }
        });

        // 打钩事件
        view.selectorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while selection is off for the album or while the cell is outside
                // selection mode.
                if (!selectEnabled || !viewModel.showSelector) {
                    return;
                }

                // ONLY_ONE rule: with nothing chosen, this model becomes singleSelected. Tapping
                // the chosen model toggles it while it stays singleSelected. Tapping another model
                // selects it, clears and removes the old choice, redraws the old row by its stored
                // position and hands singleSelected over.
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
                    // Deselecting always passes; selecting needs canSelectMore. For example,
                    // maxCount 9 with 9 held shows the toast with the limit and the content type
                    // name, and returns before any redraw.
                    if (viewModel.isSelected || canSelectMore(viewModel)) {
                        viewModel.isSelected = !viewModel.isSelected;
                        if (viewModel.isSelected) {
                            adapter.addModel(viewModel);
                        } else {
                            adapter.removeModel(viewModel);
                        }
                    } else {
                        ToastUtils.showResourceToast(R.string.vyg__photo_video_count_over, new Object[]{maxCount, businessType.getContentTypeName()});
                        return;
                    }
                }

                // Reached after every accepted change in any count mode, and also when countMode
                // is null and nothing was toggled.
                adapter.notifyItemChanged(position);
                listener.refresh();
                AlbumFloatScrollListener.refreshSelectorText();
            }
        });

        // 长按事件
        if (longPressEnabled) {
            view.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // In selection mode a long press toggles like the check-mark tap, but it
                    // ignores selectEnabled and first asks checkVideoValid. An invalid video
                    // consumes the press by returning true with no change and no refresh.
                    if (viewModel.showSelector) {
                        if (viewModel.checkVideoValid(businessType)) {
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
                                    ToastUtils.showResourceToast(R.string.vyg__photo_video_count_over, new Object[]{maxCount, businessType.getContentTypeName()});
                                    // Returning false at the limit leaves the long press
                                    // unconsumed.
                                    return false;
                                }
                            }
                            // Only the pressed row is redrawn here; in ONLY_ONE mode the old
                            // choice was already redrawn above.
                            adapter.notifyItemChanged(position);
                        } else {
                            return true;
                        }
                    } else {
                        // Outside selection mode a long press sets showSelector and clears
                        // isSelected on every adapter item before the validity check. So these
                        // flags change even when this video is rejected, though no redraw or
                        // refresh follows; a valid video becomes the first selection.
                        List<AbsAlbumViewModel> albumViewModels = adapter.getItems();
                        for (int i = 0; i < albumViewModels.size(); i++) {
                            albumViewModels.get(i).showSelector = true;
                            albumViewModels.get(i).isSelected = false;
                        }
                        if (viewModel.checkVideoValid(businessType)) {
                            viewModel.isSelected = true;
                            adapter.addModel(viewModel);
                            // Unlike in the photo presenter, singleSelected is set here only in
                            // ONLY_ONE mode.
                            if (countMode == CountMode.ONLY_ONE) {
                                singleSelected = viewModel;
                            }
                            adapter.notifyItemChanged(position);
                            listener.reset();
                        } else {
                            return true;
                        }
                    }
                    listener.refresh();
                    AlbumFloatScrollListener.refreshSelectorText();
                    return true;
                }
            });
        }
    }

    /**
     * Requires a non-empty URL. Only ForSelectVideo2PublishMoment and ForSelectImage2BigVideo
     * play, and only when FileUtils reports that the file exists; otherwise a toast says the video
     * file does not exist (视频文件不存在). Other types return false.
     */
    private boolean playVideo(RichVideoViewModel model) {
        String url = model.richVideo.url;
        if (!StringUtils.isNotEmpty(url)) {
            return false;
        }

        switch (businessType) {
            case ForSelectVideo2PublishMoment:
            case ForSelectImage2BigVideo:
                if (FileUtils.fileExists(url)) {
                    VideoSimplePlayerActivity.Companion.start(url);
                    return true;
                } else {
                    ToastUtils.showToast("视频文件不存在");
                    return false;
                }
            default:
                return false;
        }
    }

    protected boolean canSelectMore(RichVideoViewModel model) {
        // True without a count mode or outside MAX_COUNT. In MAX_COUNT one more model must fit,
        // e.g. maxCount 4 with 3 held gives 3 + 1 <= 4, and with 4 held it is false.
        return countMode == null || !(countMode == CountMode.MAX_COUNT) || adapter.getModelCount() + 1 <= maxCount;
    }
}
