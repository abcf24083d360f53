package cn.callalin.android.push.retryable.store;

import android.content.SharedPreferences;

import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.push.retryable.model.HttpRetryRequest;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Keeps retryable requests in the "retryable_request" preferences, one JSON entry per id, so they
 * outlive the process.
 */
public class RetryableRequestStore {

    private static final RetryableRequestStore INSTANCE = new RetryableRequestStore();

    public static RetryableRequestStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs() {
        return SharedPrefsUtils.getPreferences("retryable_request");
    }

    public synchronized void save(HttpRetryRequest request) {
        getPrefs().edit().putString(String.valueOf(request.getId()), JSON.toJSONString(request)).commit();
    }

    /**
     * All stored requests, oldest first.
     */
    public synchronized List<HttpRetryRequest> getAll() {
        List<HttpRetryRequest> requests = new ArrayList<>();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            requests.add(JSON.parseObject(String.valueOf(entry.getValue()), HttpRetryRequest.class));
        }
        Collections.sort(requests, new Comparator<HttpRetryRequest>() {
            @Override
            public int compare(HttpRetryRequest a, HttpRetryRequest b) {
                return Long.compare(a.getId(), b.getId());
            }
        });
        return requests;
    }

    public synchronized void delete(long id) {
        getPrefs().edit().remove(String.valueOf(id)).commit();
    }
}
