package cn.callalin.android.voyager.lib.business.album.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.album.config.AlbumBundleFactory;
import cn.callalin.android.voyager.lib.business.album.viewmodel.RichVideoViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Picking a video from the device for a video moment, as the publish page opens the picker. */
@RunWith(RobolectricTestRunner.class)
public class AlbumContentTest {

    /** The device's media store, holding one photo or video. */
    public static class MediaStoreProvider extends ContentProvider {
        public static final Map<String, Object> ROW = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = ROW.get(projection[i]);
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Puts the photo in the device's media store, as the only one there. */
    public static void storePhoto(File photo) {
        MediaStoreProvider.ROW.clear();
        MediaStoreProvider.ROW.put("_data", photo.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Picks the photo, the only one on the device, in the photo picker that the intent opens (the
     * first cell, then 完成); the picker's answer.
     */
    public static Intent pickPhoto(Intent picker, File photo) {
        storePhoto(photo);
        SelectImageActivity album = Robolectric.buildActivity(SelectImageActivity.class, picker).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        album.findViewById(R.id.album_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        return shadowOf(album).getResultIntent();
    }

    @Test
    public void pickAVideo() throws Exception {
        TestSupport.useThisTestsApplication();
        File video = File.createTempFile("trip", ".mp4");
        Object[] values = {"_id", 7L, "_display_name", "trip.mp4", "mime_type", "video/mp4", "_size", 2048L,
                "_data", video.getPath(), "date_added", 1700000000L, "date_modified", 1700000000L, "duration", 5000L,
                "bucket_id", "1", "bucket_display_name", "Camera", "media_type", 3};
        for (int i = 0; i < values.length; i += 2) {
            MediaStoreProvider.ROW.put((String) values[i], values[i + 1]);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(AlbumContentFragment.class.getName())
                        .stateName("发表视频动态").extras(AlbumBundleFactory.createVideoBundle()));
        FragmentContainerActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.container_recycler_view);
        TestSupport.await(() -> picker.findViewById(R.id.img_selector) != null);

        picker.findViewById(R.id.img_selector).performClick();
        picker.findViewById(R.id.tv_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        RichVideoViewModel picked = (RichVideoViewModel) shadowOf(picker).getResultIntent().getSerializableExtra("AlbumSelectVideo");
        assertEquals(video.getPath(), picked.richVideo.url);
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
