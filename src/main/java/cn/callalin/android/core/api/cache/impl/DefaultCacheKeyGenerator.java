package cn.callalin.android.core.api.cache.impl;

import cn.callalin.android.core.api.cache.CacheKeyGenerator;
import cn.callalin.android.core.crypto.CryptoUtils;

/** The key of a URL is its MD5, which also serves as a file name. */
public class DefaultCacheKeyGenerator implements CacheKeyGenerator {
    @Override
    public String generateKey(String url) {
        return CryptoUtils.digest(url);
    }
}
