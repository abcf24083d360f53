/*
 * Static helpers for device file, asset, stream and clipboard work in an Android app, most of
 * which reach the platform through CallalinConfig.getContext(), so that context must be available
 * before they run. Text reading funnels through readStream, which always decodes and never throws,
 * so the text readers report failure as null only when opening fails. Byte copying funnels through
 * copyStream, which leaves both streams open and never closes them, so each caller closes its own
 * streams in a finally or try-with-resources block. downloadFile and unzip build on copyStream,
 * adding an MD5 check and a destination-folder check, and report failures as IOException.
 */
package cn.callalin.android.core.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.http.ResourceLoader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 文件相关工具类
 */
public class FileUtils {

    private static Map<String, WeakReference<Drawable>> drawableCache = new HashMap<String, WeakReference<Drawable>>();

    /**
     * copy数据到Clipboard中
     *
     * @param data data
     */
    public static void copyToClipboard(String data) {
        // getSystemService may return null, so the clip is only set when a manager was obtained.
        ClipboardManager clipboardManager = (ClipboardManager) CallalinConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData;
            // The clip label is null; only the plain text is placed on the primary clip, replacing
            // what was there.
            clipData = ClipData.newPlainText(null, data);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * 基本的获取屏幕信息
     *
     * @return DisplayMetrics 屏幕基本信息
     */
    public static DisplayMetrics getDisplayMetrics() {
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display defaultDisplay = ((WindowManager) CallalinConfig.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getMetrics fills the freshly created object in place with the default display's size and
        // density.
        defaultDisplay.getMetrics(metrics);
        return metrics;
    }

    /**
     * 下载文件到磁盘上
     *
     * @param downUrl 文件下载的地址
     * @param file    输出文件
     * @param md5     文件的md5，为null则不检查
     * @throws IOException IOException
     */
    public static void downloadFile(String downUrl, File file, String md5) throws IOException {
        InputStream inputStream = null;
        FileOutputStream fos = null;
        try {
            // The stream comes from ResourceLoader; the output file is opened for writing from
            // scratch, so an existing file is truncated.
            inputStream = ResourceLoader.getInstance().openStream(downUrl);
            fos = new FileOutputStream(file);
            if (md5 == null) {
                copyStream(inputStream, fos);
            } else {
                // When a checksum is given, bytes are written and hashed in the same pass, so the
                // download is read only once.
                byte[] bs = new byte[8192];
                int n;
                MessageDigest digest = MessageDigest.getInstance("MD5");
                while ((n = inputStream.read(bs)) != -1) {
                    fos.write(bs, 0, n);
                    digest.update(bs, 0, n);
                }
                // The digest is compared as lowercase hex without regard to case, so an expected
                // value of "ABC1..." matches a computed "abc1...".
                String realMd5 = toHex(digest.digest());
                // On a mismatch the bytes already written stay in the file; the caller only learns
                // of it through the thrown IOException.
                if (!md5.equalsIgnoreCase(realMd5)) {
                    throw new IOException("md5不一致,md5=" + md5 + ",realMd5=" + realMd5);
                }
            }

        } catch (IOException e) {
            // IOExceptions are rethrown untouched so the broader catch below does not wrap them a
            // second time.
            throw e;
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            // Other failures, such as MessageDigest not finding MD5, are logged and converted so
            // callers only deal with IOException.
            throw new IOException(e.getMessage());
        } finally {
            IOUtils.closeQuietly((Closeable) inputStream);
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * 将字节数组转换为16进制字符串
     *
     * @param b 字节数组
     * @return 字符串
     */
    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (Byte aB : b) {
            // Formatting a boxed negative byte with %x yields its unsigned value, so each byte
            // gives exactly two digits: 10 gives "0a" and -1 gives "ff".
            sb.append(String.format("%02x", aB));
        }
        return sb.toString();
    }

    /**
     * 获取内部文件（程序私有的，其他程序无权读取）
     *
     * @param fileName 文件名
     * @return File内部文件
     */
    public static File getInternalFile(String fileName) {
        // getFileStreamPath resolves the name inside the app's private files directory.
        File file = CallalinConfig.getContext().getFileStreamPath(fileName);

        if (file != null) {
            try {
                file.getParentFile().mkdirs();
                // createNewFile does nothing if the file already exists, so existing content is
                // kept; failures are only logged and the File is still returned.
                file.createNewFile();
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        }
        return file;
    }

    /**
     * 获取外部文件（其他程序也可读取）
     *
     * @param fileName 文件名
     * @return File外部文件
     */
    public static File getExternalFile(String fileName) {
        File outFile;
        // External storage is used only when mounted; otherwise the file falls back to the same
        // private location getInternalFile uses.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // A name such as "cfg/a.txt" becomes <external
            // root>/Android/data/<package>/files/cfg/a.txt, and the mkdirs call below creates the
            // cfg folder.
            outFile = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + CallalinConfig.getContext().getPackageName() + "/files/" + fileName);
        } else { // getInternalFile
            outFile = CallalinConfig.getContext().getFileStreamPath(fileName);
        }
        if (outFile != null) {
            try {
                outFile.getParentFile().mkdirs();
                outFile.createNewFile();
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        }
        return outFile;
    }

    /**
     * 将字符串写入到文件中
     *
     * @param data 内容字符串
     * @param file 文件
     */
    public static void writeStringToFile(String data, File file) {
        BufferedWriter writer = null;
        try {
            // The file is overwritten, not appended to, and the text is encoded as UTF-8; errors
            // are logged rather than thrown.
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file), "UTF-8"));
            writer.write(data);
            writer.flush();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * 从文件中读取字符串
     *
     * @param file 文件对象
     * @return file中的字符串, 如果文件不存在返回null
     */
    public static String readFileToString(File file) {
        FileInputStream inputStream = null;
        String result = null;
        try {
            inputStream = new FileInputStream(file);
            // result stays null only if the file cannot be opened; a failure during reading still
            // yields the text decoded so far.
            result = readUtf8(inputStream);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly((Closeable) inputStream);
        }
        return result;
    }

    /**
     * 从文件或者asset路径中读取文本，如果文件的大小大于0，则按文件读取，否则按asset读取
     *
     * @param fileName  文件路径
     * @param assetName assetName文件路径
     * @return 文本
     */
    public static String readTextFromFileOrAsset(String fileName, String assetName) {
        InputStream inputStream = null;
        String result = null;
        try {
            inputStream = openFileOrAsset(fileName, assetName);
            // If neither file nor asset opens, the stream is null; readStream then catches the
            // failure and returns an empty string, not null.
            result = readUtf8(inputStream);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly((Closeable) inputStream);
        }
        return result;
    }

    /**
     * 关闭游标
     *
     * @param c 游标对象
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            try {
                // Exceptions from close are logged as warnings so cleanup code can call this
                // without its own try block.
                c.close();
            } catch (Exception e) {
                LogUtils.warn("CoreTag", null, e);
            }
        }
    }

    /**
     * 释放数据库的引用
     *
     * @param db db
     */
    public static void releaseDatabase(SQLiteDatabase db) {
        try {
            // The reference is released only on API level HONEYCOMB or later and only for a
            // non-null database that is still open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && db != null && db.isOpen()) {
                db.releaseReference();
            }
        } catch (Exception e) {
            LogUtils.warn("CoreTag", null, e);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        // try-with-resources closes the file even when reading fails; IOExceptions reach the
        // caller.
        try (InputStream in = new java.io.FileInputStream(file)) {
            return readBytes(in);
        }
    }

    public static void writeBytes(byte[] bytes, File file) throws IOException {
        // The target is truncated and fully replaced by the given bytes.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * 读取InputStream中的所有字节
     *
     * @param inputStream inputStream
     * @return 全部字节
     * @throws IOException IOException
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // The input stream is not closed here; the caller that opened it keeps ownership.
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            copyStream(inputStream, baos);
            return baos.toByteArray();
        } finally {
            IOUtils.closeQuietly(baos);
        }
    }

    /**
     * 先去打开ExternalFilePath路径对应的文件<br/>
     * 如果该文件不存在或为空，则去打开asset中的文件
     *
     * @param path      文件路径（不含asset:///）
     * @param assetName assetName路径
     * @return 打开文件后的inputStream，失败返回null
     */
    public static InputStream openFileOrAsset(String path, String assetName) {
        // 第一步去打开外部文件
        File file = StorageUtils.getExternalFilePath(path);
        try {
            // A file of length zero is treated like a missing one, so an empty external file falls
            // through to the asset.
            if (file != null && file.length() > 0) {
                return new FileInputStream(file);
            }
            return CallalinConfig.getContext().getAssets().open(assetName);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        // null is returned when the file or the asset fails to open; the error is only logged.
        return null;
    }

    /**
     * 从一个文件路径中读取行（可以是文件路径，也可</br>以是asset分区资源路径）
     *
     * @param fileName  文件路径
     * @param assetName assetName文件路径
     * @return 行列表，如果文件或asset资源不存在，返回空列表
     */
    public static List<String> readLines(String fileName, String assetName) {
        String text = readTextFromFileOrAsset(fileName, assetName);
        // A null or empty text both end up as an immutable empty list.
        if (!StringUtils.isEmpty(text)) {
            return splitLines(text);
        }
        return Collections.emptyList();
    }

    /**
     * 将字符串转为行列表
     *
     * @param text 字符串
     * @return 行列表
     */
    public static List<String> splitLines(String text) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            // readLine accepts "\n", "\r" or "\r\n" as line ends and drops them, so "a\r\nb\n"
            // gives ["a", "b"] with no trailing empty line.
            reader = new BufferedReader(new StringReader(text));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return lines;
    }

    /**
     * 读取asset目录中的文本
     *
     * @param assetName assetName
     * @return asset目录中的文本，打不开时返回null
     */
    public static String readAssetText(String assetName) {
        return readAssetAsString(CallalinConfig.getContext(), assetName);
    }

    /**
     * 读取asset目录中的文本
     *
     * @param filePath filePath
     * @return asset目录中的文本，打不开时返回null
     */
    public static String readAssetAsString(Context context, String filePath) {
        InputStream inputStream = null;
        String result = null;
        try {
            // The context is supplied by the caller here, while readAssetText passes the shared
            // config context.
            inputStream = context.getAssets().open(filePath);
            result = readUtf8(inputStream);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IOUtils.closeQuietly((Closeable) inputStream);
        }
        return result;
    }

    /**
     * 读取UTF8串
     *
     * @param inputStream inputStream
     * @return 读取到的UTF8串
     */
    public static String readUtf8(InputStream inputStream) {
        return readStream(inputStream, "UTF-8");
    }

    /**
     * 读取输入流
     *
     * @param inputStream inputStream
     * @param charset     输入流的charset
     * @return 读取到的串
     */
    public static String readStream(InputStream inputStream, String charset) {
        BufferedReader reader;
        StringBuilder builder = new StringBuilder();
        try {
            // The stream is neither closed nor owned here; any exception, including a bad charset
            // name, is logged and the text read up to that point is returned, which is an empty
            // string if nothing was read.
            reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            // Decoding happens in 1024-character chunks that are appended to the builder in order.
            char[] buf = new char[1024];
            int count;
            while ((count = reader.read(buf)) != -1) {
                builder.append(buf, 0, count);
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return builder.toString();
    }

    /**
     * 获取外部存储的路径
     *
     * @return Environment.getExternalStorageDirectory().getPath()
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 拷贝文件
     *
     * @param src src
     * @param des des
     * @throws IOException
     */
    public static void copyFile(File src, File des) throws IOException {
        FileInputStream in = null;
        FileOutputStream os = null;
        try {
            in = new FileInputStream(src);
            // The destination is created or truncated; any IOException reaches the caller after
            // both streams are closed.
            os = new FileOutputStream(des);
            copyStream(in, os);
        } finally {
            IOUtils.closeQuietly((Closeable) in);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * 拷贝流
     *
     * @param in  输入流
     * @param out 输出流
     * @throws IOException
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Data moves in 8192-byte chunks until read returns -1; neither stream is flushed or
        // closed here.
        byte[] bs = new byte[8192];
        int n;
        while ((n = in.read(bs)) != -1) {
            out.write(bs, 0, n);
        }
    }

    /**
     * 解压zip文件到目的文件夹
     *
     * @param zipFile 原始zip文件
     * @param destDir 目标文件夹
     */
    public static void unzip(File zipFile, File destDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            // Iterate over all entries of ZipFile
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // The canonical destination path is computed once and compared against each entry's
            // resolved path.
            String destPath = destDir.getCanonicalPath();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destDir, entry.getName());
                // 拒绝解压到目标文件夹之外的条目
                String filePath = file.getCanonicalPath();
                // Requiring the separator after the prefix keeps a sibling such as /data/outer
                // from passing for destination /data/out; an entry "../x" resolves outside and
                // aborts, leaving the entries already written in place.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("Illegal zip entry: " + entry.getName());
                }
                // Parent folders are made first because an entry's file may appear before any
                // entry for its directory.
                file.getParentFile().mkdirs();
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Extracting file
                    FileOutputStream out = null;
                    InputStream in = null;
                    try {
                        out = new FileOutputStream(file);
                        in = zip.getInputStream(entry);
                        copyStream(in, out);
                    } finally {
                        IOUtils.closeQuietly(out);
                        IOUtils.closeQuietly((Closeable) in);
                    }
                }
            }
        } catch (SecurityException e) {
            // A SecurityException from file access is wrapped so the method reports every failure
            // as IOException.
            throw new IOException(e);
        } finally {
            // The archive is closed in every case, including after an illegal entry is rejected.
            zip.close();
        }
    }

    /**
     * 递归删除文件或文件夹
     *
     * @param file 文件或文件夹
     */
    public static void deleteRecursively(File file) {
        try {
            if (file.isFile()) {
                if (!file.delete()) {
                    // A file that cannot be removed now is scheduled for deletion when the VM
                    // exits.
                    file.deleteOnExit();
                }
            } else {
                // listFiles returns null for a non-directory or an unreadable folder, which the
                // null check skips.
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteRecursively(f);
                    }
                }
                // The folder is deleted after its children because deleting a non-empty folder
                // fails.
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * 读入文件，转为data URI：
     * data:${mimeType};base64,${data}
     *
     * @param file 文件名 必须为全路径。
     * @param flag Base64编码模式
     * @return 若文件存在且能取得mime type，返回data URI，否则返回null
     */
    public static String toBase64DataUri(String file, int flag) {
        File imgFile = new File(file);
        String dataUri = null;
        // Only an existing regular file is encoded; a folder or a missing path gives null.
        if (imgFile.exists() && imgFile.isFile()) {
            String mimeType = FileUtils2.getMimeType(file);
            if (!StringUtils.isEmpty(mimeType)) {
                // For a PNG the result has the form "data:image/png;base64,..."; the flag is
                // passed to Android's Base64, where NO_WRAP, for example, keeps the output on one
                // line.
                dataUri = "data:" + mimeType + ";base64," + Base64.encodeToString(FileUtils2.readFileToBytes(imgFile), flag);
            }
        }
        return dataUri;
    }

}
