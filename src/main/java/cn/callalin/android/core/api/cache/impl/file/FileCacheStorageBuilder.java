package cn.callalin.android.core.api.cache.impl.file;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheEntry;
import cn.callalin.android.core.api.cache.CacheStorage;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Builds a CacheStorage that keeps each entry as one JSON file in a directory. */
public class FileCacheStorageBuilder {

    private String directory;

    public FileCacheStorageBuilder setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    public CacheStorage build() throws IOException {
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create cache directory " + directory);
        }
        return new FileCacheStorage(dir);
    }

    private static final class FileCacheStorage implements CacheStorage {
        private final File dir;

        FileCacheStorage(File dir) {
            this.dir = dir;
        }

        @Override
        public synchronized void remove(String cacheKey) {
            new File(dir, cacheKey).delete();
        }

        @Override
        public synchronized void put(String cacheKey, CacheEntry cacheEntry) {
            JSONObject json = new JSONObject();
            json.put("cachedTime", cacheEntry.getCachedTime());
            json.put("expireTime", cacheEntry.getExpireTime());
            json.put("response", cacheEntry.getResponse().getJsonObject());
            try (OutputStream out = new FileOutputStream(new File(dir, cacheKey))) {
                out.write(json.toJSONString().getBytes("UTF-8"));
            } catch (IOException e) {
                LogUtils.debug("FileCacheStorage", e);
            }
        }

        @Override
        public synchronized CacheEntry get(String cacheKey) {
            File file = new File(dir, cacheKey);
            if (!file.isFile()) {
                return null;
            }
            try (InputStream in = new FileInputStream(file)) {
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = in.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                JSONObject json = JSON.parseObject(new String(bytes, 0, read, "UTF-8"));
                return new CacheEntry(new ApiResponse(json.getJSONObject("response")),
                        json.getLongValue("cachedTime"), json.getLongValue("expireTime"));
            } catch (Exception e) {
                // A broken file counts as no entry, and is dropped.
                LogUtils.debug("FileCacheStorage", e);
                file.delete();
                return null;
            }
        }
    }
}
