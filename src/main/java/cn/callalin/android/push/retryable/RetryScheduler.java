/*
 * Replays stored requests on one background thread. retryPending submits a RetryTask, but only
 * from the main process. Each task reads all pending records, deletes the expired ones, and runs
 * the rest. Records that succeed, or that the server rejects, are deleted. Records that cannot
 * reach the server are kept, and their group is blocked for the rest of that pass. Each request
 * that is run sends a local broadcast with its id and result.
 */
package cn.callalin.android.push.retryable;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.push.retryable.model.HttpRetryRequest;
import cn.callalin.android.push.retryable.store.RetryableRequestStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RetryScheduler {

    public static final String TAG = RetryScheduler.class.getSimpleName();
    private static RetryScheduler instance = null;
    /**
     * A single thread means passes never overlap: a second retryPending call waits until the
     * current pass has finished.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private void submitTask() {
        executor.submit(new RetryTask());
    }

    private static RetryScheduler getInstance() {
        if (instance == null) {
            synchronized (RetryScheduler.class) {
                if (instance == null) {
                    instance = new RetryScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Called from any other process, this does nothing, and no retry is scheduled.
     */
    public static void retryPending() {
        if (ProcessUtils.isMainProcess()) {
            getInstance().submitTask();
        }

    }

    private class RetryTask implements Runnable {

        @Override
        public void run() {
            List<HttpRetryRequest> pendingRequests = RetryableRequestStore.getInstance().getAll();
            if (CollectionUtils.isEmpty(pendingRequests)) {
                return;
            }
            // groups with an unreachable request are skipped for the rest of this run
            Set<String> retryableGroup = new HashSet<String>();
            for (HttpRetryRequest httpRetryRequest : pendingRequests) {
                RetryRequestFactory.RestoredRetryableRequest restoredRetryableRequest = RetryRequestFactory.create(httpRetryRequest);
                // The expiry check comes before the group check, so expired records are deleted
                // even when their group is blocked.
                if (restoredRetryableRequest.isExpired()) {
                    LogUtils.debug(TAG, "请求已经失效:" + httpRetryRequest.getId() + " " + httpRetryRequest.getPathParams());
                    RetryableRequestStore.getInstance().delete(httpRetryRequest.getId());
                    continue;
                }
                // With A1 and A2 in group a and B1 in group b, if A1 cannot reach the server then
                // A2 is not run and sends no broadcast, while B1 still runs.
                if (!retryableGroup.contains(httpRetryRequest.getRequestGroup())) {
                    boolean result = restoredRetryableRequest.execute();
                    if (result) {
                        LogUtils.debug(TAG, "执行成功删除记录:" + httpRetryRequest.getId() + " " + httpRetryRequest.getPathParams());
                        RetryableRequestStore.getInstance().delete(httpRetryRequest.getId());
                    } else {
                        LogUtils.debug(TAG, "请求不可达:" + httpRetryRequest.getId() + " " + httpRetryRequest.getPathParams());
                        retryableGroup.add(httpRetryRequest.getRequestGroup());
                    }
                    // A broadcast is sent only for requests that were actually run; skipped and
                    // expired ones send none.
                    sendProgressBroadcast(httpRetryRequest.getId(), result);
                }
            }
        }

        /**
         * Uses a LocalBroadcastManager, so only receivers inside this app process get the progress
         * updates.
         */
        private void sendProgressBroadcast(long id, boolean result) {
            Intent intent = new Intent("__action_retryable_api_progress");
            intent.putExtra("__extra_request_id", id);
            intent.putExtra("__extra_request_result", result);
            LocalBroadcastManager.getInstance(CallalinConfig.getContext()).sendBroadcast(intent);
        }
    }
}
