/*
 * Loads the media of one album through a LoaderManager and turns the cursor rows into grid models
 * grouped by day. startLoading records the source mode and video length limit, then restarts
 * loader 2 with the album in a bundle. onCreateLoader reads those fields to build the query, and
 * onLoadFinished builds the models. Each day section is a SectionHeaderViewModel followed by its
 * photo and video models, all sharing one list that starts with the header. Results go back to
 * AlbumContentFragment only while it is still attached.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.callalin.android.voyager.lib.business.album.config.SourceMode;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Album;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Item;
import cn.callalin.android.voyager.lib.business.album.internal.loader.AlbumCursorLoader;
import cn.callalin.android.voyager.lib.business.album.model.RichPhoto;
import cn.callalin.android.voyager.lib.business.album.model.RichVideo;
import cn.callalin.android.voyager.lib.business.album.viewmodel.AbsAlbumViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichPhotoViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;
import cn.callalin.android.voyager.lib.business.album.viewmodel.SectionHeaderViewModel;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage;
import cn.callalin.android.voyager.lib.util.DateUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumContentLoader {

    /**
     * Weak so that a pending load does not keep the fragment alive.
     */
    private WeakReference<AlbumContentFragment> fragmentRef;
    /**
     * Set only when the fragment already has an activity at construction time.
     */
    private LoaderManager loaderManager;

    /**
     * Not put in the bundle. onCreateLoader reads these fields, so startLoading sets them before
     * the loader is created.
     */
    private SourceMode sourceMode;
    private int videoMaxDuration;

    public AlbumContentLoader(AlbumContentFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
        if (fragment.getActivity() != null) {
            loaderManager = fragment.getActivity().getSupportLoaderManager();
        }
    }

    public void startLoading(Album album, SourceMode sourceMode, int videoMaxDuration, boolean enableCapture) {
        Bundle arguments = new Bundle();
        this.sourceMode = sourceMode;
        this.videoMaxDuration = videoMaxDuration;

        arguments.putParcelable("args_album", album);
        arguments.putBoolean("args_enable_capture", enableCapture);
        // Destroying first makes initLoader create a fresh loader with the new bundle; initLoader
        // alone would reuse an existing loader under id 2 with its old arguments.
        loaderManager.destroyLoader(2);
        loaderManager.initLoader(2, arguments, loaderCallbacks);
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // Remembers the album of the last created loader; buildAlbumItems reads it to set the
        // count and to pass it back.
        private Album album;

        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            AlbumContentFragment fragment = fragmentRef.get();
            // Returning null creates no loader when the fragment is gone or no album was passed.
            if (fragment == null || fragment.isDestroyedOrDetached()) {
                return null;
            }
            album = args.getParcelable("args_album");
            if (album == null) {
                return null;
            }
            Boolean enableCapture = args.getBoolean("args_enable_capture");
            return AlbumCursorLoader.create(fragment.getContext(), album, sourceMode, videoMaxDuration, enableCapture);
        }

        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            buildAlbumItems(loader, data);
        }

        public void onLoaderReset(Loader<Cursor> loader) {
        }

        // Walks the cursor once, opening a section on the first kept row and whenever the day
        // changes, and counts images and videos into sumCount. A null or empty cursor yields an
        // empty list.
        public void buildAlbumItems(Loader<Cursor> loader, Cursor data) {
            List<AbsAlbumViewModel> models = new ArrayList<>();
            int sumCount = 0;
            if (data != null && data.moveToFirst()) {
                int index = 0;
                Item preItem = null;
                SectionHeaderViewModel header = null;
                do {
                    Item item = new Item(
                            data.getLong(data.getColumnIndex("_id")),
                            data.getString(data.getColumnIndex("_display_name")),
                            data.getString(data.getColumnIndex("mime_type")),
                            data.getLong(data.getColumnIndex("_size")),
                            data.getString(data.getColumnIndex("_data")),
                            data.getString(data.getColumnIndex("duration")),
                            data.getLong(data.getColumnIndex("date_added")));
                    // Rows with id -1 or a missing file are skipped; continue in a do-while still
                    // moves on to the next row.
                    if (item.id == -1){
                        continue;
                    }
                    if (!new File(item.filePath).exists()) {
                        continue;
                    }
                    // a new section starts with the first item and on every change of day
                    if (index == 0) {
                        header = new SectionHeaderViewModel();
                        header.date = String.valueOf(item.dateAdded);
                        header.showSelector = true;
                        header.albumViewModelList = new ArrayList<>();
                        // Each section list begins with its header, so media positions in it are
                        // offset by one.
                        header.albumViewModelList.add(header);
                        models.add(header);
                    } else if (preItem == null || !DateUtils.isSameDay(String.valueOf(item.dateAdded), String.valueOf(preItem.dateAdded))) {
                        header = new SectionHeaderViewModel();
                        header.date = String.valueOf(item.dateAdded);
                        header.showSelector = true;
                        header.albumViewModelList = new ArrayList<>();
                        header.albumViewModelList.add(header);
                        models.add(header);
                    }
                    preItem = item;

                    if (item.isImage()) {
                        RichPhoto photo = new RichPhoto();
                        photo.image = new FeedImage();
                        photo.image.image = new FeedImage.FeedImageItem();
                        photo.image.image.list = new FeedImage.ImageInfo();
                        photo.image.image.list.url = item.filePath;
                        photo.image.image.detail = new FeedImage.ImageInfo();
                        photo.image.image.detail.url = item.filePath;
                        try {
                            // Shoot time is set only for positive timestamps, and a failure to
                            // normalize leaves it unset.
                            if (item.dateAdded > 0) {
                                photo.shootTime = DateUtils.normalizeTimestampMillis(item.dateAdded);
                            }
                        } catch (Exception e) {
                        }
                        RichPhotoViewModel photoViewModel = new RichPhotoViewModel(photo);
                        photoViewModel.showSelector = true;
                        // The photo shares the section list with its header, which the grid
                        // decoration uses to find the photo's row and column.
                        photoViewModel.albumViewModelList = header.albumViewModelList;
                        models.add(photoViewModel);
                        sumCount++;
                        header.albumViewModelList.add(photoViewModel);
                    } else if (item.isVideo()) {
                        RichVideo video = new RichVideo();
                        video.url = item.filePath;
                        // The duration column in milliseconds is rounded to whole seconds: 2600 ms
                        // gives 2.6 + 0.5 = 3.1, truncated to 3. A null value gives 0.
                        video.duration = (long) (((item.extraInfo == null ? 0 : Long.parseLong(item.extraInfo)) / 1e3f) + 0.5f);
                        try {
                            if (item.dateAdded > 0) {
                                video.shootTime = DateUtils.normalizeTimestampMillis(item.dateAdded);
                            }

                        } catch (Exception e) {}
                        RichVideoViewModel videoViewModel = new RichVideoViewModel(video);
                        videoViewModel.showSelector = true;
                        videoViewModel.albumViewModelList = header.albumViewModelList;
                        models.add(videoViewModel);
                        sumCount++;
                        header.albumViewModelList.add(videoViewModel);
                    }
                    index++;

                } while (data.moveToNext());
            }
            // The models are built even when the fragment is gone, and are then dropped.
            AlbumContentFragment fragment = fragmentRef.get();

            if (fragment == null || fragment.isDestroyedOrDetached()) {
                return;
            }

            // Only date-range albums get their count from this query's result.
            if (album.isDateRange()) {
                album.setCount(sumCount);
            }

            fragment.onAlbumContentLoaded(album, models);
        }
    };
}
