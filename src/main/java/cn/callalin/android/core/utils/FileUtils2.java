/*
 * Static helpers for local files: measuring and deleting directory trees, copying, renaming,
 * reading whole files into memory, resolving paths and MIME types, and building Uris and intents
 * that hand a file to another app. Each method stands alone. The only shared state is the
 * extension-to-MIME fallback table, which the static block fills once and getMimeType reads. Most
 * methods report failure by returning false, 0 or null rather than throwing. getPathFromUri
 * differs: it turns a SecurityException into PermissionException.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cn.callalin.android.core.permission.exception.PermissionException;
import cn.callalin.android.framework.core.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtils2 {
    /**
     * Fallback table keyed by lower-case extension without the dot. It is consulted only when the
     * platform MimeTypeMap gives no answer.
     */
    private static final Map<String, String> mimeTypes = new HashMap<>();

    /**
     * Sums file lengths, recursing into subdirectories. Null, missing or non-directory input
     * returns 0, so a plain file passed in yields 0 rather than its own length.
     */
    public static long getDirSize(File f) {
        long size = 0;
        if (f != null && f.exists() && f.isDirectory()) {
            File files[] = f.listFiles();
            // listFiles returns null on an I/O error or missing permission; that directory then
            // contributes nothing.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        size = size + getDirSize(files[i]);
                    } else {
                        size = size + files[i].length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Empties the directory depth-first and then removes the directory itself. The result reflects
     * only that final delete, so a child that could not be deleted leaves the directory non-empty
     * and the method returns false. Non-directory input returns false without deleting anything.
     */
    public static boolean deleteDir(File file) {
        boolean deleted = false;
        if (file != null && file.exists() && file.isDirectory()) {
            File fileList[] = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    File f = fileList[i];
                    if (f.isFile()) {
                        f.delete();
                    } else if (f.getName() != "." && f.getName() != "..") {
                        deleteDir(f);
                    }
                }
            }
            // Must run after the loop, because File.delete fails on a directory that still has
            // entries.
            deleted = file.delete();
        }
        return deleted;
    }

    // 删除某个路径的文件
    public static boolean deleteFile(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        return deleteFile(new File(filePath));
    }

    // 删除某个路径的文件
    public static boolean deleteFile(File file) {
        // Refuses directories, so a directory path returns false even when it exists.
        return file != null && file.exists() && file.isFile() && file.delete();
    }

    // 判断某个路径的文件是否存在
    public static boolean isFileExists(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Overwrites file2 with the contents of file1 through a channel transfer. Returns false when
     * the source is not a regular file, when the target is a directory, or on an I/O error.
     */
    public static boolean copyFile(File file1, File file2) {
        if (file1.exists() && file1.isFile() && !file2.isDirectory()) {
            if (file2.exists()) {
                // The existing target is removed before the copy starts, so it is gone even if the
                // copy then fails.
                file2.delete();
            }

            FileChannel ch = null;
            FileChannel toChannel = null;
            FileInputStream f = null;
            FileOutputStream fop = null;
            try {
                f = new FileInputStream(file1);
                fop = new FileOutputStream(file2);
                ch = f.getChannel();
                toChannel = fop.getChannel();
                // Copies from position 0 for the full source length reported at this moment.
                ch.transferTo(0, ch.size(), toChannel);
            } catch (IOException e) {
                LogUtils.debug("默认替换", e);
                return false;
            } finally {
                IOUtils.closeQuietly(f);
                IOUtils.closeQuietly(ch);
                IOUtils.closeQuietly(fop);
                IOUtils.closeQuietly(toChannel);
            }
            return true;
        } else {
            return false;
        }
    }

    // 获得大写的文件名后缀
    public static String getFileExtension(String s) {
        // Takes the text after the last dot and upper-cases it. "photo.jpg" gives "JPG", while
        // "photo", "photo." and "" give "". A dot in a directory name also counts: "a.b/c" gives
        // "B/C".
        int i = s.lastIndexOf(".");
        String extension;
        if (i < 0 || i >= s.length() - 1) {
            extension = "";
        } else {
            extension = s.substring(i + 1).toUpperCase();
        }
        return extension;
    }

    /**
     * Returns renameTo's result as is. A missing source returns false without attempting the
     * rename.
     */
    public static boolean renameFile(String oldPathName, String newPathName) {
        File file1 = new File(oldPathName);
        File file2 = new File(newPathName);
        return file1.exists() && file1.renameTo(file2);
    }

    /**
     * Resolves a Uri to a filesystem path. A null or "file" scheme uses the Uri's path, "content"
     * queries the provider's "_data" column, and any other scheme yields null.
     */
    public static String getPathFromUri(Context context, Uri uri) throws PermissionException {
        String s = null;
        if (uri != null) {
            try {
                String scheme = uri.getScheme();
                if (scheme == null) {
                    s = uri.getPath();
                } else if ("file".equals(scheme)) {
                    s = uri.getPath();
                } else if ("content".equals(scheme)) {
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int index = cursor.getColumnIndex("_data");
                            // A provider without a "_data" column gives index -1, and the path
                            // stays null.
                            if (index > -1) {
                                s = cursor.getString(index);
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }
                }
            } catch (SecurityException e) {
                // A provider may deny the query; the SecurityException is rethrown wrapped in
                // PermissionException.
                throw new PermissionException(e);
            }
        }
        return s;
    }

    /**
     * Returns the size in bytes as reported by FileInputStream.available, as an int. Empty paths,
     * missing files, directories and any error all give 0.
     */
    public static int getFileSize(String filePath) {
        int i = 0;
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    i = fis.available();
                } catch (Exception e) {
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        }
        return i;
    }

    /**
     * First asks MimeTypeMap for the type of the extension it extracts from the path. If that
     * yields null, falls back to the local table using this class's extension, lower-cased: "PNG"
     * becomes "png" and maps to "image/png".
     */
    public static String getMimeType(String path) {
        String mimeType = null;
        if (!StringUtils.isEmpty(path)) {
            try {
                String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(path);
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            } catch (Exception e) {
                LogUtils.debug("zhangsan", "文件MIME获取失败");
            }
            if (mimeType == null) {
                String extension = getFileExtension(path);
                // getFileExtension upper-cases its result, so this lower-casing is needed to match
                // the table's keys.
                String extensionLowerCase = StringUtils.isNotEmpty(extension) ? extension.toLowerCase(Locale.ENGLISH) : extension;
                mimeType = mimeTypes.get(extensionLowerCase);
            }
        }
        return mimeType;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. Returns null for null input or on an I/O
     * error. It never returns a partial array, because toByteArray runs only after the loop ends.
     */
    public static byte[] readFileToBytes(File file) {
        byte[] bytes = null;
        if (file != null) {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                fis = new FileInputStream(file);
                bos = new ByteArrayOutputStream(1024);
                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                bytes = bos.toByteArray();
            } catch (IOException e) {
            } finally {
                IOUtils.closeQuietly(fis);
                IOUtils.closeQuietly(bos);
            }
        }
        return bytes;
    }

    /**
     * Sets the file's Uri and the given MIME type on the intent. On Android N and later, where
     * getFileUri returns a content Uri, it also grants the receiver read access, and write access
     * when writable is true. Errors, such as a file outside the provider's configured paths, are
     * logged and leave the intent's data unset.
     */
    public static void setFileIntent(Context context, Intent intent, String s, File file, boolean writable) {
        if (file != null) {
            try {
                intent.setDataAndType(FileUtils2.getFileUri(context, file), s);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (writable) {
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
            } catch (Exception e) {
                LogUtils.debug("FileUtils", e.toString());
            }
        }
    }

    // 获取file的Uri路径
    public static Uri getFileUri(Context context, File file) {
        Uri uri;
        // From Android N a FileProvider content Uri is used, with the authority read from the
        // product string resource. Earlier versions get a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.product), file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    static {
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("bmp", "image/x-ms-bmp");
    }
}
