/*
 * Builds CursorLoader queries over the external MediaStore files table that return images, videos
 * or both, newest modified first, and drops zero-size rows. create is the only way in: it picks a
 * selection by album kind (all media, date range or a single bucket) and by SourceMode. It then
 * optionally appends a duration cap and hands both to the private constructor. When loading,
 * loadInBackground may put one synthetic capture row ahead of the real rows, if the album kind
 * allows it and the device reports a camera.
 */
package cn.callalin.android.voyager.lib.business.album.internal.loader;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import cn.callalin.android.voyager.lib.business.album.config.SourceMode;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Album;

/**
 * 按相册和媒体类型查询媒体文件
 */
public class AlbumCursorLoader extends CursorLoader {
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");
    /**
     * Column order matters: the synthetic capture row in loadInBackground supplies its values in
     * this same order.
     */
    private static final String[] projection = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DURATION,
    };

    /**
     * Shared image and video type arguments for the mixed queries; the date-range case copies its
     * two values into a new array rather than reusing this one.
     */
    private static final String[] mediaTypeArgs = {
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Set per loader by create and always false for single-bucket albums, so only the all-media
     * and date-range queries can get the capture row.
     */
    private final boolean includeCapture;

    //只查询单一媒体类型
    private static String[] typeArgs(int mediaType) {
        return new String[] {
                String.valueOf(mediaType)
        };
    }

    private static String[] mediaAndBucketArgs(String bucketId) {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                bucketId
        };
    }

    private static String[] typeAndBucketArgs(int mediaType, String bucketId) {
        return new String[]{
                String.valueOf(mediaType),
                bucketId
        };
    }

    private AlbumCursorLoader(Context context, String selection, String[] selectionArgs, boolean includeCapture) {
        // Sorted by date_modified descending, so the newest modified files come first.
        super(context, filesUri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        this.includeCapture = includeCapture;
    }

    public static CursorLoader create(Context context, Album album, SourceMode sourceMode, int maxDuration, boolean includeCapture) {
        String selection;
        String[] selectionArgs;
        // Album kind is tested in the order all, date range, then bucket; any album that is
        // neither sentinel is treated as a real bucket id.
        if (album.isAll()) {
            if (sourceMode == SourceMode.ONLY_PHOTO) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else if (sourceMode == SourceMode.ONLY_VIDEO) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            } else {
                selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaTypeArgs;
            }
        } else if (album.isDateRange()) {
            if (sourceMode == SourceMode.ONLY_PHOTO) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                // Start and end seconds are written into the SQL text itself, so selectionArgs
                // holds only the image type; a dateEnd of 5999 ms becomes 5 through integer
                // division.
                selection += " AND " + MediaStore.MediaColumns.DATE_ADDED + " >= " + album.dateStart / 1000;
                selection += " AND " + MediaStore.MediaColumns.DATE_ADDED + " <= " + album.dateEnd / 1000;
                selectionArgs = typeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } else if (sourceMode == SourceMode.ONLY_VIDEO) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selection += " AND " + MediaStore.MediaColumns.DATE_ADDED + " >= ?";
                selection += " AND " + MediaStore.MediaColumns.DATE_ADDED + " <= ?";
                // Argument order follows the placeholders: video type, start seconds, end seconds.
                selectionArgs = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                        String.valueOf(album.dateStart / 1000), String.valueOf(album.dateEnd / 1000)};
            } else {
                // The mixed source mode gets both images and videos here.
                selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selection += " AND " + MediaStore.MediaColumns.DATE_ADDED + " >= ?";
                selection += " AND " + MediaStore.MediaColumns.DATE_ADDED + " <= ?";
                selectionArgs = new String[]{mediaTypeArgs[0], mediaTypeArgs[1],
                        String.valueOf(album.dateStart / 1000), String.valueOf(album.dateEnd / 1000)};
            }
        } else {
            if (sourceMode == SourceMode.ONLY_PHOTO) {
                // Bucket queries bind the media type and then the bucket id in that order, and
                // they turn the capture row off.
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
                        " AND " + " " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, album.getBucketId());
                includeCapture = false;
            } else if (sourceMode == SourceMode.ONLY_VIDEO) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" +
                        " AND " + " " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, album.getBucketId());
                includeCapture = false;
            } else {
                selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " OR "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" +
                        " AND " + " " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaAndBucketArgs(album.getBucketId());
                includeCapture = false;
            }
        }

        // maxDuration is in seconds and the column is in milliseconds. The placeholders are appended
        // after the existing args so their order still matches the "?" marks.
        if (maxDuration > 0) {
            // Images always pass through the first branch of the OR, so the cap only filters
            // videos.
            selection += " AND (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " OR " + MediaStore.Video.VideoColumns.DURATION + " <= ?)";
            // Copying into a fresh array leaves the input array untouched, which matters when it
            // is the shared static mediaTypeArgs.
            String[] temp = new String[selectionArgs.length + 2];
            for (int i = 0; i < selectionArgs.length; i++) {
                temp[i] = selectionArgs[i];
            }
            temp[temp.length - 2] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // For example, maxDuration 15 gives 15499, so clips up to 15499 ms pass.
            temp[temp.length - 1] = "" + (maxDuration * 1000 + 499);
            selectionArgs = temp;
        }
        return new AlbumCursorLoader(context, selection, selectionArgs, includeCapture);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = super.loadInBackground();
        // The row is added only when this loader allows capture and the device reports the camera
        // feature; otherwise the provider cursor is returned as is.
        if (includeCapture && hasCamera(getContext())) {
            MatrixCursor captureCursor = new MatrixCursor(projection);
            // Values follow projection order: id -1, display name Capture, empty MIME type and
            // path, and zeros for size, both dates and duration.
            captureCursor.addRow(new Object[]{Long.valueOf(-1), "Capture", "", Integer.valueOf(0), Integer.valueOf(0), "", Integer.valueOf(0), Integer.valueOf(0)});
            // The capture cursor comes first in the merge, so the capture row sits at position 0
            // ahead of every media row.
            result = new MergeCursor(new Cursor[]{captureCursor, result});
        }
        return result;
    }

    public static boolean hasCamera(Context context) {
        // Asks the application context's package manager for the camera system feature.
        Context applicationContext = context.getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        return packageManager.hasSystemFeature("android.hardware.camera");
    }
}
