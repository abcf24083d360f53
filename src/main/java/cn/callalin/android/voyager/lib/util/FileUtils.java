package cn.callalin.android.voyager.lib.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.callalin.android.core.utils.FileUtils2;

/**
 * Files of the voyager screens; the general file helpers are core's FileUtils and FileUtils2.
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return FileUtils2.isFileExists(path);
    }

    /** Saves the bitmap as PNG (JPEG for a .jpg name); the file's path, or null on failure. */
    public static String saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return null;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        String name = file.getName().toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the folder with what it holds and makes it anew, empty. */
    public static void recreateDir(File dir) {
        cn.callalin.android.core.utils.FileUtils.deleteRecursively(dir);
        dir.mkdirs();
    }

    /** Deletes the file and creates it anew, empty, with its folders; whether that worked. */
    public static boolean recreateFile(File file) {
        if (file.exists()) {
            file.delete();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static String readAsset(String name, Context context) {
        return cn.callalin.android.core.utils.FileUtils.readAssetAsString(context, name);
    }

    /** Whether the file starts with a GIF header. */
    public static boolean isGifFile(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    /** Unzips a KMZ file into a folder beside it; the path of the KML it holds, or null. */
    public static String unzipKml(String kmzPath) {
        File kmz = new File(kmzPath);
        File dir = new File(kmz.getParentFile(), kmz.getName() + "_unzip");
        try {
            recreateDir(dir);
            cn.callalin.android.core.utils.FileUtils.unzip(kmz, dir);
        } catch (IOException e) {
            return null;
        }
        return findKml(dir);
    }

    private static String findKml(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String found = findKml(file);
                if (found != null) {
                    return found;
                }
            } else if (file.getName().toLowerCase().endsWith(".kml")) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
