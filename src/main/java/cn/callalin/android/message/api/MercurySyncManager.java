/*
 * Singleton that pulls new messages from a slave host, passes them to the configured handler and
 * notifies listeners after each attempt. The slave host comes from shared preferences, or from the
 * master service on a background task when none is cached. Fetches wait on a latch until that
 * first lookup finishes. Each fetch that returns data stores the server cursor per user and the
 * server-suggested pause. API errors 404 and 302 trigger repair of the activity report or the
 * host, followed by at most one retry.
 */
package cn.callalin.android.message.api;

import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.message.MessageConfig;
import cn.callalin.android.message.api.data.MessageRootData;
import cn.callalin.android.message.api.data.SlaveInfo;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MercurySyncManager {

    /**
     * Time of the last response with data; the delayed loop uses it to skip fetches inside the
     * sleep window.
     */
    private volatile long lastFetchTime;
    /**
     * Pause between delayed fetches in seconds; it starts at 30 and is replaced by the server
     * value, never below 10.
     */
    private volatile int sleepSeconds = 30;
    private String slaveHost;

    private static MercurySyncManager instance = new MercurySyncManager();
    /**
     * Released once the background master lookup ends, whether or not it found a host; it is never
     * released when a cached host exists.
     */
    private CountDownLatch hostReady = new CountDownLatch(1);
    /**
     * Weak references, so a listener that has been garbage collected is skipped during
     * notification.
     */
    private List<WeakReference<MessageSyncListener>> listeners = new LinkedList<>();
    /**
     * Counts retries triggered by API errors; it is reset to 0 only when a fetch reaches its end
     * without an early return or an error.
     */
    private AtomicInteger retryCount = new AtomicInteger();
    /**
     * Posts the next delayed round onto the main looper; the round then moves back onto a
     * background task.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AtomicBoolean running;

    private MercurySyncManager() {
        initSlaveHost();
        running = new AtomicBoolean(false);
    }

    public static MercurySyncManager getInstance() {
        return instance;
    }

    public void sync() {
        syncWithDelay(false);
    }

    /**
     * With shouldDelay false, the fetch runs at once and is not rescheduled. With true, a call
     * within sleepSeconds of the last fetch returns without fetching and without rescheduling. For
     * example, with sleepSeconds 30 and a fetch 12 seconds ago, the call returns. Otherwise the
     * next round is posted sleepSeconds later, whatever the outcome.
     */
    private void syncWithDelay(final boolean shouldDelay) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                if (shouldDelay && (now - lastFetchTime) < sleepSeconds * 1000L) {
                    LogUtils.info("Mercury", "本来是要取的,但是最近" + sleepSeconds + "秒已经取过了,这次算了吧");
                    return;
                }
                LogUtils.info("Mercury", "即将请求接收消息...");
                try {
                    fetchAndDispatch();
                } catch (InternalException e) {
                    LogUtils.debug("Mercury", e);
                } catch (HttpException e) {
                    LogUtils.debug("Mercury", e);
                } finally {
                    if (shouldDelay)
                        mainHandler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        syncWithDelay(true);
                                    }
                                }, sleepSeconds * 1000L);
                }
            }
        });
    }

    /**
     * Fetches from the stored cursor and hands the data to the message handler with the current
     * user's id, which is null when signed out. A null client or null data skips handling.
     * Listeners are notified in finally on every path, including nested retries, so one call can
     * notify them more than once.
     */
    public void fetchAndDispatch() throws InternalException, HttpException {
        try {
            SlaveApi client = createSlaveApi();
            AuthUser authUser = AccountManager.getInstance().getUser();
            String callalinId = authUser == null ? null : authUser.getCallalinId();
            if (client != null) {
                MessageRootData data = client.createRequest(loadCursor());
                if (data == null)
                    return;
                lastFetchTime = System.currentTimeMillis();
                // Server sleep times below 10 are raised to 10: 5 becomes 10, while 60 stays 60.
                sleepSeconds = data.getSleepTime();
                if (sleepSeconds < 10)
                    sleepSeconds = 10;
                // The cursor is saved before handling, so a handler failure does not make these
                // messages come back on the next fetch.
                saveCursor(data.getCursor());
                MessageConfig.getMessageHandler().handleMessages(data, callalinId);

            }
            retryCount.set(0);
        } catch (ApiException e) {
            LogUtils.debug("Mercury", e);
            handleApiError(e);
        } catch (InterruptedException e) {
            LogUtils.debug("Mercury", e);
        } finally {
            for (WeakReference<MessageSyncListener> ref : listeners) {
                MessageSyncListener listener = ref.get();
                if (listener != null) {
                    listener.onMessagesSynced();
                }
            }
        }
    }

    /**
     * Only errors that carry an ApiResponse are handled. A 404 reports activity again and retries.
     * A 302 takes the new host from the response data, or asks the master when that host is empty,
     * and then retries. Other codes, and any failure in this method, are only logged.
     */
    private void handleApiError(ApiException e) {
        try {
            int errorCode = e.getErrorCode();
            ApiResponse resp = e.getApiResponse();
            if (resp != null)
                switch (errorCode) {
                    case 404:
                        SlaveApi client = createSlaveApi();
                        client.reportActive();
                        retryFetch();
                        break;
                    case 302:
                        String host = resp.getData().getString("host");
                        if (StringUtils.isNotEmpty(host)) {
                            slaveHost = host;
                            saveHost(slaveHost);
                        } else {
                            resolveMasterHost();
                        }
                        retryFetch();
                        break;
                    default:
                        break;
                }
        } catch (Exception e1) {
            LogUtils.debug("Mercury", e1);
        }
    }

    private void retryFetch() throws HttpException, InternalException {
        // The first error after a reset raises the count to 1 and retries. A second error during
        // that retry raises it to 2 and stops, so a failing chain gets at most one retry.
        if (retryCount.incrementAndGet() <= 1) {
            fetchAndDispatch();
        }
    }

    /**
     * Called from the constructor. A cached host is used directly; otherwise the lookup starts in
     * the background and releases the latch in finally, so waiting fetches resume even if the
     * lookup throws.
     */
    private void initSlaveHost() {
        String slaveHost = loadCachedHost();
        if (StringUtils.isNotEmpty(slaveHost)) {
            this.slaveHost = slaveHost;
        } else {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        resolveMasterHost();
                    } catch (Exception e) {
                        LogUtils.debug("Mercury", e);
                    } finally {
                        hostReady.countDown();
                    }
                }
            });

        }
    }

    /**
     * An empty host from the master leaves the current host unchanged. A new host is cached and
     * reported as active, and a failed report is only logged.
     */
    private void resolveMasterHost() throws InternalException, ApiException, HttpException {
        MasterHostApi client = new MasterHostApi();
        SlaveInfo data = client.getSlaveInfo();
        String slaveHost = data.getHost();
        if (StringUtils.isNotEmpty(slaveHost)) {
            this.slaveHost = slaveHost;
            saveHost(slaveHost);
            try {
                SlaveApi api = createSlaveApi();
                api.reportActive();
            } catch (Exception e) {
                LogUtils.debug("Mercury", e);
            }
        }
    }

    /**
     * Blocks on the latch only while no host is known. It returns null if the host is still empty
     * after the wait, which fetchAndDispatch treats as nothing to fetch.
     */
    private SlaveApi createSlaveApi() throws InterruptedException {
        if (StringUtils.isEmpty(slaveHost)) {
            StatUtils.onEvent("core", "等待获取SlaveHost");
            hostReady.await();
        }

        if (StringUtils.isNotEmpty(slaveHost)) {
            StatUtils.onEvent("core", "获取SlaveHost成功");
            return new SlaveApi(slaveHost);
        } else {
            StatUtils.onEvent("core", "获取SlaveHost失败");
            return null;
        }
    }

    private String loadCachedHost() {
        return SharedPrefsUtils.getString("api_manager", "apiHost", "");
    }

    private void saveHost(String host) {
        SharedPrefsUtils.putString("api_manager", "apiHost", host);
    }

    private String loadCursor() {
        return SharedPrefsUtils.getString("api_manager", cursorKey(), "");
    }

    private void saveCursor(String cursor) {
        SharedPrefsUtils.putString("api_manager", cursorKey(), cursor);
    }

    /**
     * Each signed-in user gets a separate cursor key, "cursor" followed by the user id; with no
     * user the key is just "cursor".
     */
    private String cursorKey() {
        AuthUser user = AccountManager.getInstance().getUser();
        return "cursor" + (user == null ? "" : user.getCallalinId());
    }

}
