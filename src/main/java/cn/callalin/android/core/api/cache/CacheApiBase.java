/*
 * Serves API reads through a local cache whose behaviour comes from a CacheConfig. getObject,
 * getList and get all lead into readResponse. readResponse loads the stored entry for the url,
 * drops it if its expire time has passed, and then applies the cache mode. Network reads run as a
 * background task in fetchNetworkFirst, which waits up to remoteFirstTimeout ms and rethrows the
 * task's error. fetchFromNetwork signs the request, handles ETag 304 replies, checks success and
 * stores a fresh entry. Per-call configs are merged onto the instance config and validated, and an
 * invalid one falls back to CacheConfig.DEFAULT.
 */
package cn.callalin.android.core.api.cache;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.BaseApiClient;
import cn.callalin.android.core.api.params.CommonParamsProvider;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.sign.RequestSigner;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.http.HttpParam;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

public abstract class CacheApiBase extends BaseApiClient {

    /**
     * Instance-wide config; resolveConfig uses it as the base that every per-call config is merged
     * onto.
     */
    protected CacheConfig cacheConfig;

    public CacheApiBase() {
        this(CacheConfig.createDefault());
    }

    /**
     * An invalid config is replaced by CacheConfig.DEFAULT instead of failing construction.
     * Invalid means a null generator, storage or mode, or a non-positive timeout for AUTO and
     * REMOTE_FIRST. A null argument also ends here, because validateConfig calls a getter on it.
     */
    public CacheApiBase(CacheConfig cacheConfig) {
        try {
            validateConfig(cacheConfig);
            this.cacheConfig = cacheConfig;
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
            this.cacheConfig = CacheConfig.DEFAULT;
        }
    }

    /**
     * 合并策略：custom 开启 mergeWithDefault 时，其为空（或超时不大于 0）的配置项取 base 中的值
     */
    protected static CacheConfig mergeConfig(CacheConfig custom, CacheConfig base) {
        // A null custom config, or the base itself, returns base unchanged. Otherwise every field
        // of custom is copied into a new config. With mergeWithDefault false, the result keeps
        // custom's values alone, even the null ones.
        if (custom != base && custom != null) {
            CacheConfig.Builder builder = new CacheConfig.Builder();

            builder.setCacheKeyGenerator(custom.getCacheKeyGenerator())
                    .setCheckTimeGenerator(custom.getCheckTimeGenerator())
                    .setMergeWithDefault(custom.isMergeWithDefault())
                    .setCacheMode(custom.getCacheMode())
                    .setCacheTimeGenerator(custom.getCacheTimeGenerator())
                    .setRemoteFirstTimeout(custom.getRemoteFirstTimeout())
                    .setCacheStorage(custom.getCacheStorage());
            if (custom.isMergeWithDefault()) {
                if (custom.getCacheMode() == null) {
                    builder.setCacheMode(base.getCacheMode());
                }
                if (custom.getCacheKeyGenerator() == null) {
                    builder.setCacheKeyGenerator(base.getCacheKeyGenerator());
                }
                if (custom.getCacheTimeGenerator() == null) {
                    builder.setCacheTimeGenerator(base.getCacheTimeGenerator());
                }
                if (custom.getCacheStorage() == null) {
                    builder.setCacheStorage(base.getCacheStorage());
                }
                if (custom.getCheckTimeGenerator() == null) {
                    builder.setCheckTimeGenerator(base.getCheckTimeGenerator());
                }
                // Example: a custom config with mode REMOTE_FIRST and timeout 0 merges to
                // REMOTE_FIRST with base's timeout, such as the 10000 ms from createDefault.
                if (custom.getRemoteFirstTimeout() <= 0) {
                    builder.setRemoteFirstTimeout(base.getRemoteFirstTimeout());
                }
            }
            base = builder.build();
        }
        return base;
    }

    /**
     * Fresh means the data may still be returned because expireTime has not passed; an expireTime
     * equal to now still counts as fresh.
     */
    private static boolean isFresh(CacheEntry cacheEntry, long nowTime) {
        return cacheEntry != null && cacheEntry.getExpireTime() >= nowTime;
    }

    /**
     * Here expired means the check time stored in cachedTime has passed, so AUTO should refetch; a
     * null entry counts as expired. An entry can be both fresh and expired: at now 1,100,000 with
     * check time 1,060,000 and expire time 1,300,000.
     */
    private static boolean isExpired(CacheEntry cacheEntry, long nowTime) {
        return cacheEntry == null || cacheEntry.getCachedTime() < nowTime;
    }

    @Override
    protected <T> T getObject(String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return readData(cacheConfig, url, clazz);
    }

    protected <T> T readData(CacheConfig customCacheConfig, String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        ApiResponse response = readResponse(customCacheConfig, url);
        // A null response, which CACHE_ONLY returns when there is no fresh entry, gives null
        // instead of calling getData.
        return response == null ? null : response.getData(clazz);
    }

    @Override
    protected <T> List<T> getList(String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        return readDataList(cacheConfig, url, clazz);
    }

    protected <T> List<T> readDataList(CacheConfig customCacheConfig, String url, Class<T> clazz) throws InternalException, ApiException, HttpException {
        ApiResponse response = readResponse(customCacheConfig, url);
        return response == null ? null : response.getDataArray(clazz);
    }

    @Override
    protected ApiResponse get(String url) throws ApiException, HttpException, InternalException {
        return readResponse(cacheConfig, url);
    }

    /**
     * 按缓存策略获取数据
     *
     * @param customizedCacheConfig 自定义配置
     * @param url                   接口url（缓存key的组成部分）
     * @return Api响应数据
     * @throws ApiException      接口异常
     * @throws HttpException     网络异常
     * @throws InternalException 内部未知异常
     */
    protected ApiResponse readResponse(CacheConfig customizedCacheConfig, String url) throws ApiException, HttpException, InternalException {
        // The per-call config is merged and validated first, so an invalid one silently becomes
        // CacheConfig.DEFAULT.
        final CacheConfig currentCacheConfig = resolveConfig(customizedCacheConfig);
        // 1. 读取缓存（获取到Entry后看数据是否超时，超时判为失效，需要清除失效缓存）
        ApiResponse cacheResponse = null;
        String eTag = null;
        final long nowTime = System.currentTimeMillis();
        // load maps the url to a storage key through the key generator; with no storage it returns
        // null, which reads as a cache miss.
        CacheEntry cacheEntry = currentCacheConfig.load(url);
        if (isFresh(cacheEntry, nowTime)) {
            // entry有效，获取响应和ETag
            cacheResponse = cacheEntry.getResponse();
            eTag = cacheEntry.getETag();
        } else {
            // entry失效，需要清除失效缓存
            currentCacheConfig.remove(url);
            cacheEntry = null;
        }

        // A config that fell back to CacheConfig.DEFAULT has no mode and ends here with
        // InternalException.
        if (currentCacheConfig.getCacheMode() == null) {
            throw new InternalException("自定义CacheConfig的CacheMode不能为空");
        }

        // 2. 开始走策略
        switch (currentCacheConfig.getCacheMode()) {

            // Returns the fresh cached response, or null when there is none, without any network
            // call.
            case CACHE_ONLY:
                // 只取缓存
                break;

            // The network result is preferred; the cached response is used only when the fetch
            // fails with an HTTP or internal error, or times out.
            case REMOTE_FIRST:
                // 先走网络
                cacheResponse = fetchWithFallback(url, currentCacheConfig, eTag, cacheResponse);
                break;

            // When the entry is fresh and its check time is still ahead, the cached response is
            // returned untouched. A missing or stale entry is null by now, and isExpired treats
            // null as expired, so the data is always fetched again.
            case AUTO:
                // 智能判断
                // 1）未到检查时间，直接用缓存
                // 2）需要检查（数据失效/无数据）
                //    3）网络请求成功，用网络数据
                //    4）网络失败，但是本地有值，用本地值
                //    5）网络失败，本地值为空，抛出异常
                if (isExpired(cacheEntry, nowTime)) {
                    // 超过检查时间，需要重新获取数据
                    cacheResponse = fetchWithFallback(url, currentCacheConfig, eTag, cacheResponse);
                }
                break;

            default:
                // Any mode other than the three above gives null.
                cacheResponse = null;
                break;
        }

        return cacheResponse;
    }

    /**
     * ApiException is not caught here, so a server-reported failure propagates even when a cached
     * response exists. Only HttpException and InternalException give way to the cache.
     */
    private ApiResponse fetchWithFallback(String url, CacheConfig customizedCacheConfig, String eTag, ApiResponse cacheResponse) throws ApiException, HttpException, InternalException {
        ApiResponse response = null;
        HttpException httpException = null;
        InternalException internalException = null;
        try {
            // 需要重新获取数据
            response = fetchNetworkFirst(url, customizedCacheConfig, eTag);
        } catch (HttpException e) {
            httpException = e;
        } catch (InternalException e) {
            internalException = e;
        }

        // When a cached response exists, any held HttpException or InternalException is dropped
        // and the cached value is returned.
        if (response == null && cacheResponse == null) {
            // 如果获取数据失败，且缓存失效，则抛出异常
            if (httpException != null) {
                throw httpException;
            } else if (internalException != null) {
                throw internalException;
            } else {
                // Reached when fetchNetworkFirst returned null without an error, which happens on
                // timeout or interruption.
                throw new InternalException("无结果！Cache 结果为空，且取网络时超时。");
            }
        }
        return response != null ? response : cacheResponse;
    }

    /**
     * 在后台获取网络数据并保存缓存，最多等待 remoteFirstTimeout 毫秒
     *
     * @param url    接口url
     * @param config 使用的缓存配置
     * @param eTag   已有eTag
     * @return 网络数据，超时则为 null
     * @throws ApiException      接口异常
     * @throws HttpException     网络异常
     * @throws InternalException 内部未知异常
     */
    protected ApiResponse fetchNetworkFirst(final String url, final CacheConfig config, final String eTag) throws ApiException, HttpException, InternalException {
        // The latch lets the caller wait for the task. One-element arrays carry the result and the
        // exceptions out of the anonymous Runnable, which can only capture final locals.
        final CountDownLatch latch = new CountDownLatch(1);
        final ApiResponse[] nets = new ApiResponse[1];
        final ApiException[] apiExceptions = new ApiException[1];
        final HttpException[] httpExceptions = new HttpException[1];
        final InternalException[] internalExceptions = new InternalException[1];
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // asyncSave is true, so the cache write is posted as a separate task and does
                    // not delay the countdown.
                    nets[0] = fetchFromNetwork(config, url, eTag, true);
                } catch (ApiException e) {
                    apiExceptions[0] = e;
                    return;
                } catch (HttpException e) {
                    httpExceptions[0] = e;
                    return;
                } catch (InternalException e) {
                    internalExceptions[0] = e;
                    return;
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                    internalExceptions[0] = new InternalException(e);
                    return;
                } finally {
                    // Counting down in finally releases the waiting caller on success and on every
                    // failure path.
                    latch.countDown();
                }
            }
        });

        try {
            // await returns true when the task finished within remoteFirstTimeout ms and false on
            // timeout. After a timeout the task keeps running and may still save its result to the
            // cache later.
            boolean awaitTimeout = latch.await(config.getRemoteFirstTimeout(), TimeUnit.MILLISECONDS);
            if (awaitTimeout) {
                LogUtils.verbose("devuser", "先走网络,被唤醒了,此时网络有返回吗?" + (nets[0] != null));
            } else {
                LogUtils.verbose("devuser", "先走网络,但是网络在规定的时间:" + config.getRemoteFirstTimeout() + "毫秒内没有返回");
            }
            // 将后台线程中的异常抛给调用方
            if (apiExceptions[0] != null) {
                throw apiExceptions[0];
            }
            if (httpExceptions[0] != null) {
                throw httpExceptions[0];
            }
            if (internalExceptions[0] != null) {
                throw internalExceptions[0];
            }
        } catch (InterruptedException e) {
            LogUtils.debug("默认替换", e);
            // Restores the interrupt flag; the method then returns whatever result is present.
            Thread.currentThread().interrupt();
        }

        return nets[0] != null ? nets[0] : null;
    }

    protected ApiResponse fetchFromNetwork(final CacheConfig config, final String url, String eTag, boolean asyncSave) throws ApiException, HttpException, InternalException {
        try {
            String content;

            // With a known ETag the request is built by hand, so the _eTag query parameter is
            // added before signing and the response status can be inspected.
            if (StringUtils.isNotEmpty(eTag)) {
                Request.Builder requestBuilder = ResourceLoader.getDefault().newRequestBuilder();
                List<HttpParam> params = new ArrayList<HttpParam>();
                params.add(new HttpParam("_eTag", eTag));
                String signedUrl = CommonParamsProvider.appendParams(url, params);
                requestBuilder.url(RequestSigner.sign(getApiHost(), signedUrl, getAppKey(), getHeaders()));
                Response response = ResourceLoader.getDefault().getHttpClient().newCall(requestBuilder.build()).execute();
                try {
                    // 304 means the data is unchanged. The stored response for the url is reloaded
                    // and re-serialised, then goes through the same parse, success check and save
                    // as a new body, which renews its times.
                    if (response.code() == 304) {
                        // 数据未变化，使用缓存中的响应
                        CacheEntry currentCacheEntry = config.load(url);
                        content = currentCacheEntry.getResponse().getJsonObject().toJSONString();
                    } else {
                        byte[] bytes = ResourceLoader.readBytes(response);
                        content = new String(bytes, "UTF-8");
                    }
                } finally {
                    // Closing in finally releases the response whether reading the body succeeds
                    // or throws.
                    response.close();
                }
            } else {
                // Without an ETag, a plain signed GET returns the body as a string.
                String signedUrl = RequestSigner.sign(getApiHost(), url, getAppKey(), getHeaders());
                content = ResourceLoader.getDefault().httpGet(signedUrl, null);
            }

            JSONObject json = JSON.parseObject(content);
            final ApiResponse response = new ApiResponse(json);

            // An unsuccessful response is thrown as ApiException and is never cached.
            if (!response.isSuccess()) {
                throw new ApiException(response);
            }

            // 由于成功取到返回数据，需要计算有效时间并保存进缓存
            final CacheEntry cacheEntry = buildCacheEntry(config, response);
            // fetchNetworkFirst passes true, so the save runs as another task. In both branches
            // save failures are only logged and never fail the fetch.
            if (asyncSave) {
                CallalinConfig.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            config.save(url, cacheEntry);
                        } catch (Exception e) {
                            LogUtils.debug("默认替换", e);
                        }
                    }
                });
            } else {
                try {
                    config.save(url, cacheEntry);
                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
            }

            return response;

        } catch (IOException e) {
            // IOException becomes HttpException with a fixed message. ApiException passes through
            // unchanged. Any other exception, such as a JSON parse failure, is wrapped in
            // InternalException.
            throw new HttpException("网络不给力");
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    /**
     * The generators return seconds, and the entry stores absolute ms. Example: cacheTime 300 and
     * checkTime 60 at now 1,000,000 give expireTime 1,300,000 and cachedTime 1,060,000.
     * Multiplying by 1000L makes the arithmetic long, so large second counts do not overflow int.
     */
    private CacheEntry buildCacheEntry(CacheConfig currentCacheConfig, ApiResponse response) {
        CacheTimeGenerator cacheGenerator = currentCacheConfig.getCacheTimeGenerator();
        int cacheTime = cacheGenerator.getCacheTime(response);
        int checkTime = currentCacheConfig.getCheckTimeGenerator().getCheckTime(response);
        long nowTime = System.currentTimeMillis();
        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.setResponse(response);
        cacheEntry.setExpireTime(cacheTime * 1000L + nowTime);
        cacheEntry.setCachedTime(checkTime * 1000L + nowTime);
        return cacheEntry;
    }

    /**
     * If the merged config fails validation, for example because it still has null parts after the
     * merge, CacheConfig.DEFAULT is used instead.
     */
    protected CacheConfig resolveConfig(CacheConfig config) {
        CacheConfig newCacheConfig = mergeConfig(config, cacheConfig);
        try {
            validateConfig(newCacheConfig);
        } catch (Exception e) {
            newCacheConfig = CacheConfig.DEFAULT;
        }
        return newCacheConfig;
    }

    private void validateConfig(CacheConfig customCacheConfig) {
        // DEFAULT passes by identity even though its fields are null; load and remove treat its
        // null storage as an empty cache.
        if (customCacheConfig == CacheConfig.DEFAULT) {
            return;
        }

        if (customCacheConfig.getCacheKeyGenerator() == null) {
            throw new IllegalArgumentException("CacheKeyGenerator 不能为 null");
        }
        if (customCacheConfig.getCacheStorage() == null) {
            throw new IllegalArgumentException("CacheStorage 不能为 null");
        }
        if (customCacheConfig.getCacheTimeGenerator() == null) {
            throw new IllegalArgumentException("CacheTimeGenerator 不能为 null");
        }
        if (customCacheConfig.getCheckTimeGenerator() == null) {
            throw new IllegalArgumentException("CheckTimeGenerator 不能为 null");
        }
        if (customCacheConfig.getCacheMode() == null) {
            throw new IllegalArgumentException("CacheMode 不能为 null");
        }
        CacheMode cacheMode = customCacheConfig.getCacheMode();
        // CACHE_ONLY never goes to the network, so its timeout is not checked.
        if (cacheMode == CacheMode.AUTO || cacheMode == CacheMode.REMOTE_FIRST) {
            long timeout = customCacheConfig.getRemoteFirstTimeout();
            if (timeout <= 0) {
                throw new IllegalArgumentException("remoteFirstTimeout 必须大于 0");
            }
        }
    }

}
