package cn.callalin.android.core.identity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;

public class DeviceIdProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"deviceId"}, 1);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add("deviceId", DeviceIdManager.getDeviceId());
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static String queryDeviceId() {
        String ret = null;
        Cursor cursor = CallalinConfig.getContext().getContentResolver().query(Uri.parse(providerUri()), null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ret = cursor.getString(0);
                    break;
                }
            } catch (Exception e) {
                LogUtils.debug("exception", e);
            } finally {
                IOUtils.closeQuietly(cursor);
            }
        }
        return ret;
    }

    public static String providerUri() {
        return "content://" + CallalinConfig.getPackageName() + ".deviceId/*";
    }
}
