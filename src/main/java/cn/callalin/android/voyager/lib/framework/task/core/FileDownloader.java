/*
 * Downloads one URL to a file path through ResourceLoader. The bytes go to a sibling file ending
 * in "-d", which is renamed to the target only after the whole stream has been read. If the target
 * already exists, nothing is fetched. The retryCount field lives on the instance, so it carries
 * over between download calls on the same object.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.http.ResourceResponse;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.IOUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {

    private StringPair request;

    private int retryCount = 0;

    public FileDownloader(StringPair urlAndPath) {
        this.request = urlAndPath;
        this.retryCount = 0;
    }

    /**
     * An InterruptedException is rethrown at once with no retry. Any other exception leads to one
     * more downloadOnce while retryCount is below 3, and an exception from that second attempt
     * propagates to the caller.
     */
    public void download() throws Exception {
        try {
            downloadOnce();
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            if (this.retryCount >= 3) {
                throw e;
            }
            this.retryCount++;
            downloadOnce();
        }
    }

    private void downloadOnce() throws Exception {
        File file = null;
        FileOutputStream fileOutputStream = null;
        // An existing target counts as done; a partly written download never sits at the target
        // path, because writes go to the temporary file.
        if (!new File(this.request.path).exists()) {
            InputStream inputStream = null;
            try {
                ResourceResponse response = ResourceLoader.getInstance().load(this.request.url);
                if (response == null) {
                    throw new IOException("response is null");
                }
                inputStream = response.getInputStream();
                // Copies the stream in chunks of up to 10240 bytes until read returns -1.
                byte[] buffer = new byte[10240];
                // download into a temporary file, then rename it to the target path
                String tempPath = this.request.path + "-d";
                file = new File(tempPath);
                if (file.exists()) {
                    // Removes a temporary file left by an earlier attempt, so the copy starts from
                    // an empty file.
                    file.delete();
                }
                file.createNewFile();
                fileOutputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(buffer);
                    if (-1 == read) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                FileUtils2.renameFile(tempPath, this.request.path);
            } catch (Exception e) {
                // On any failure, including a failed rename, the temporary file is deleted so that
                // the next attempt starts over; the target path is never written here.
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
                throw e;
            } finally {
                // Both streams are closed whether the copy succeeded or failed.
                IOUtils.closeQuietly((Closeable) inputStream);
                IOUtils.closeQuietly(fileOutputStream);
            }
        }
    }
}
