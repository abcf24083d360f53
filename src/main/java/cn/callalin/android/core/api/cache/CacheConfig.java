/*
 * Holds the parts of the API cache: the key generator, storage, the two time generators, the cache
 * mode and the network wait. load, save and remove map a url to a storage key through the key
 * generator before touching storage. Configs come from createDefault, which gives file storage in
 * the app cache directory, AUTO mode and a 10 s wait, or from Builder. DEFAULT is an empty
 * instance used as a fallback.
 */
package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.cache.impl.DefaultCacheKeyGenerator;
import cn.callalin.android.core.api.cache.impl.DefaultCacheTimeGenerator;
import cn.callalin.android.core.api.cache.impl.DefaultCheckTimeGenerator;
import cn.callalin.android.core.api.cache.impl.file.FileCacheStorageBuilder;
import cn.callalin.android.core.config.CallalinConfig;

import java.io.File;
import java.io.IOException;

/**
 * 缓存配置
 */
public class CacheConfig {
    /**
     * All parts are null, the mode is null and the timeout is 0; CacheApiBase accepts it by
     * identity.
     */
    static final CacheConfig DEFAULT = new CacheConfig();

    private CacheKeyGenerator cacheKeyGenerator;
    private CheckTimeGenerator checkTimeGenerator;
    private CacheTimeGenerator cacheTimeGenerator;
    private CacheStorage cacheStorage;
    private CacheMode cacheMode;
    private long remoteFirstTimeout;

    /**
     * Defaults to true, so a config built without setMergeWithDefault has its null parts filled
     * from the base in CacheApiBase.mergeConfig.
     */
    private boolean mergeWithDefault = true;

    CacheConfig() {
    }

    /**
     * Returns DEFAULT when no cache directory can be found or the file storage cannot be created.
     */
    public static CacheConfig createDefault() {
        File cacheDir = CacheDirs.getCacheDirectory(CallalinConfig.getContext());
        if (cacheDir == null) {
            return DEFAULT;
        }
        CacheConfig c = new CacheConfig();
        try {
            c.cacheStorage = new FileCacheStorageBuilder().setDirectory(
                    cacheDir.getAbsolutePath()).build();
        } catch (IOException e) {
            // 创建存储失败，使用默认配置
            return DEFAULT;
        }
        c.cacheKeyGenerator = new DefaultCacheKeyGenerator();
        c.cacheMode = CacheMode.AUTO;
        c.cacheTimeGenerator = new DefaultCacheTimeGenerator();
        c.checkTimeGenerator = new DefaultCheckTimeGenerator();
        // 10 * 1000L = 10000 ms, how long a network fetch is awaited before the cache is used
        // instead.
        c.remoteFirstTimeout = 10 * 1000L;
        c.mergeWithDefault = true;
        return c;
    }

    /**
     * With null storage, remove does nothing and load returns null, so DEFAULT acts as an empty
     * cache; save has no such check.
     */
    public void remove(String key) {
        if (cacheStorage != null) {
            cacheStorage.remove(cacheKeyGenerator.generateKey(key));
        }
    }

    public CacheEntry load(String key) {
        if (cacheStorage == null) {
            return null;
        }
        return cacheStorage.get(cacheKeyGenerator.generateKey(key));
    }

    public void save(String key, final CacheEntry cacheEntry) {
        final String cacheKey = cacheKeyGenerator.generateKey(key);
        cacheStorage.put(cacheKey, cacheEntry);
    }

    public CacheKeyGenerator getCacheKeyGenerator() {
        return cacheKeyGenerator;
    }

    public CheckTimeGenerator getCheckTimeGenerator() {
        return checkTimeGenerator;
    }

    public CacheTimeGenerator getCacheTimeGenerator() {
        return cacheTimeGenerator;
    }

    public CacheStorage getCacheStorage() {
        return cacheStorage;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public boolean isMergeWithDefault() {
        return mergeWithDefault;
    }

    public long getRemoteFirstTimeout() {
        return remoteFirstTimeout;
    }

    public static class Builder {

        /**
         * build returns this same instance, so any setter called after build changes the config
         * already handed out.
         */
        private CacheConfig config;

        public Builder() {
            this.config = new CacheConfig();
        }

        public Builder setCacheKeyGenerator(CacheKeyGenerator cacheKeyGenerator) {
            config.cacheKeyGenerator = cacheKeyGenerator;
            return this;
        }

        public Builder setCheckTimeGenerator(CheckTimeGenerator checkTimeGenerator) {
            config.checkTimeGenerator = checkTimeGenerator;
            return this;
        }

        public Builder setCacheTimeGenerator(CacheTimeGenerator cacheTimeGenerator) {
            config.cacheTimeGenerator = cacheTimeGenerator;
            return this;
        }

        public Builder setCacheStorage(CacheStorage cacheStorage) {
            config.cacheStorage = cacheStorage;
            return this;
        }

        public Builder setCacheMode(CacheMode cacheMode) {
            config.cacheMode = cacheMode;
            return this;
        }

        public Builder setMergeWithDefault(boolean mergeWithDefault) {
            config.mergeWithDefault = mergeWithDefault;
            return this;
        }

        public Builder setRemoteFirstTimeout(long remoteFirstTimeout) {
            config.remoteFirstTimeout = remoteFirstTimeout;
            return this;
        }

        public CacheConfig build() {
            return config;
        }
    }
}
