package cn.callalin.android.voyager.lib.business.album.internal.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.callalin.android.voyager.lib.business.album.config.SourceMode;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Album;

/**
 * 相册列表: one row per bucket holding media of the source mode (bucket_id, bucket_display_name,
 * _data of its newest item, count), after an all-media row and, when the page has a date range, a
 * date-range row first.
 */
public class AlbumLoader extends CursorLoader {
    private static final String COLUMN_COUNT = "count";
    private static final String[] COLUMNS = {
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            COLUMN_COUNT
    };

    private final boolean withDateRange;

    private AlbumLoader(Context context, String selection, String[] selectionArgs, boolean withDateRange) {
        super(context, MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA},
                selection, selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        this.withDateRange = withDateRange;
    }

    public static CursorLoader newInstance(Context context, SourceMode sourceMode, boolean withDateRange) {
        String sizeSelection = " AND " + MediaStore.MediaColumns.SIZE + ">0";
        String image = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String video = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (sourceMode == SourceMode.ONLY_PHOTO) {
            return new AlbumLoader(context, MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + sizeSelection, new String[]{image}, withDateRange);
        } else if (sourceMode == SourceMode.ONLY_VIDEO) {
            return new AlbumLoader(context, MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + sizeSelection, new String[]{video}, withDateRange);
        }
        return new AlbumLoader(context, "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + sizeSelection, new String[]{image, video}, withDateRange);
    }

    @Override
    public Cursor loadInBackground() {
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = "";
        long total = 0;
        Cursor media = super.loadInBackground();
        if (media != null) {
            try {
                while (media.moveToNext()) {
                    String bucketId = media.getString(0);
                    String path = media.getString(2);
                    if (total == 0) {
                        allCover = path;
                    }
                    total++;
                    Object[] row = buckets.get(bucketId);
                    if (row == null) {
                        buckets.put(bucketId, new Object[]{bucketId, media.getString(1), path, 1L});
                    } else {
                        row[3] = (Long) row[3] + 1;
                    }
                }
            } finally {
                media.close();
            }
        }
        MatrixCursor albums = new MatrixCursor(COLUMNS);
        if (withDateRange) {
            albums.addRow(new Object[]{Album.DATE_RANGE_ID, "路线期间", allCover, 0L});
        }
        albums.addRow(new Object[]{Album.ALL_ID, "相册", allCover, total});
        for (Object[] row : buckets.values()) {
            albums.addRow(row);
        }
        return albums;
    }
}
