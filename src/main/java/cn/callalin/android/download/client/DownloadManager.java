/*
 * Client-side entry point for downloads: a process-wide singleton that writes new tasks to the
 * download database and drives DownloadService with action intents carrying a task id. Inserts and
 * queries run on the shared background executor, and each result reaches the caller's Callback on
 * the main thread through dispatchResult. Listeners registered here receive progress, status and
 * finish events through the notify methods; the notifier is added as one at construction. Request
 * carries what a new entity is built from, and Query is turned into a parameterised select over
 * t_download.
 */
package cn.callalin.android.download.client;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.download.DownloadDatabase;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.DownloadUtils;
import cn.callalin.android.download.notification.DownloadNotifier;
import cn.callalin.android.download.service.DownloadMonitorService;
import cn.callalin.android.download.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    /**
     * Single-bit status values from 1 to 512; query tests each against the caller's statusMask and
     * adds an equality test for every bit that is set, so mask bits above 512 are ignored.
     */
    static final int[] statusFlags = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};

    /**
     * Copy-on-write, so the notify loops can iterate while another thread adds a listener without
     * locking or a ConcurrentModificationException.
     */
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();
    private Context context;

    /**
     * The holder class defers construction, and with it the constructor's side effects, until the
     * first call.
     */
    public static DownloadManager getInstance() {
        return DownloadManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static DownloadManager instance = new DownloadManager();
    }

    // 以下为实例方法定义
    private DownloadManager() {
        // Order: application context first, then a background warm-up of the database, then the
        // notifier as first listener, then a start of the monitor service whose failure is only
        // logged, so the singleton is still created.
        context = CallalinConfig.getContext();
        // 这里需要人为做一次数据库初始化
        DownloadDatabase.initialize();
        addListener(DownloadNotifier.getInstance());
        try {
            context.startService(new Intent(context, DownloadMonitorService.class));
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
        }
    }

    /**
     * 绑定下载服务
     */
    public void bindService(DownloadServiceConnection connection) {
        // BIND_AUTO_CREATE starts DownloadService if it isn't running; the connection's
        // onServiceConnected then registers its reply messenger with the service.
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(DownloadServiceConnection connection) {
        if (null != connection) {
            try {
                // Unregistering goes first, while the service messenger is still usable; a failure
                // in either step is only logged.
                connection.unregister();
                context.unbindService(connection);
            } catch (Exception e) {
                Log.d("DownloadManager", "disconnect,e = " + e.toString());
            }
        }
    }

    public void addListener(DownloadListener2 listener) {
        // Null and already-registered listeners are ignored, so repeated calls don't produce
        // duplicate callbacks.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyProgress(List<DownloadProgress> progressList) {
        // Each notify method calls every listener on the calling thread, with no switch to the
        // main thread.
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                listener.onProgress(progressList);
            }
        }
    }

    public void notifyStatusChange(DownloadStatusChange statusChange) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                listener.onStatusChanged(statusChange);
            }
        }
    }

    public void notifyTaskFinished(long taskId) {
        for (DownloadListener2 listener : listeners) {
            if (listener != null) {
                listener.onTaskFinished(taskId);
            }
        }
    }

    /**
     * 为指定下载URL确定保存路径
     * NOTE: 此方法位于工作线程中，可以安全地进行IO操作
     */
    String resolveStorePath(String url) {
        // Example: for a URL ending in /app.apk the name is the URL's MD5 plus .apk in the public
        // Downloads folder; a URL with no valid extension gets the bare hash.
        String extension = DownloadUtils.getExtension(url);
        if (!DownloadUtils.isValidExtension(extension)) {
            extension = "";
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String fileName = DownloadUtils.md5(url);
        // Probes name, name(1), name(2) and so on, returning the first path not yet on disk; the
        // file itself isn't created here.
        int order = 0;
        do {
            File f = new File(dir, order == 0 ? fileName + extension : fileName + "(" + order + ")" + extension);
            if (!f.exists()) {
                return f.getAbsolutePath();
            }
            order++;
        } while (true);
    }

    /**
     * 插入下载项并激活下载，不带回调
     */
    private DownloadEntity enqueueEntity(Request request) {
        DownloadEntity entity;
        try {
            // A store path given by the caller is kept; only an empty one is replaced by a
            // generated path derived from the URL.
            entity = DownloadEntity.createFromRequest(request);
            if (TextUtils.isEmpty(entity.getStorePath())) {
                entity.setStorePath(resolveStorePath(request.url));
            }
            // 注意：insert方法会自动将ID设置给Entity
            DownloadDatabase.getInstance().insert(entity);
            Log.d("DownloadManager", "enqueue inserted entity " + System.currentTimeMillis());
            // The service receives only this id and looks the task up by it, so the row must be
            // inserted before the intent is sent.
            long taskId = entity.getId();
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("ACTION_ENQUEUE");
            intent.putExtra("PARAM_TASK_ID", taskId);
            context.startService(intent);
            Log.d("DownloadManager", "enqueue finished, returning " + System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure while creating, inserting or starting the service yields null, which
            // enqueue then passes to the callback.
            LogUtils.debug("Exception", e);
            entity = null;
        }
        return entity;
    }

    /**
     * 插入下载项并激活下载
     */
    public void enqueue(final Request request, final Callback<Long> callback) {
        Log.d("DownloadManager", "enqueue entered " + System.currentTimeMillis());
        // Runs in the background because enqueueEntity does file checks and a database insert; the
        // callback gets the new id, or null on failure, before any notification is shown.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DownloadEntity entity = enqueueEntity(request);
                if (entity != null) {
                    dispatchResult(callback, entity.getId());
                    if (entity.isNotification()) {
                        DownloadNotifier.getInstance().show(entity);
                    }
                } else {
                    dispatchResult(callback, null);
                }
            }
        });
    }

    /**
     * 暂停下载项
     */
    public void pause(long taskId) {
        // Fire-and-forget: the service receives the task id with the action and nothing reports
        // back here; resume, remove and restart below follow the same pattern.
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_PAUSE");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    /**
     * 恢复下载项
     */
    public void resume(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_RESUME");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    /**
     * 移除下载项
     */
    public void remove(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_REMOVE");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    /**
     * 重启下载项
     */
    public void restart(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_RESTART");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    /**
     * 查询下载任务
     */
    public void query(final Query query, final Callback<List<DownloadEntity>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Example: taskIds {5, 7} gives _id = ? or _id = ? after the trailing
                // four-character " or " is trimmed, with args 5 and 7.
                StringBuffer sliceId = new StringBuffer();
                List<String> argsId = new ArrayList<String>();
                if (query.taskIds != null && query.taskIds.length > 0) {
                    for (long sid : query.taskIds) {
                        sliceId.append("_id = ? or ");
                        argsId.add(String.valueOf(sid));
                    }
                    if (sliceId.length() > 4) {
                        sliceId.setLength(sliceId.length() - 4);
                    }
                }
                StringBuffer sliceStatus = new StringBuffer();
                List<String> argsStatus = new ArrayList<String>();
                // Example: statusMask 34 sets bits 2 and 32, giving download_status = ? or
                // download_status = ? with args 2 and 32; a mask of 0 adds no status filter.
                int mask = query.statusMask;
                for (int status : statusFlags) {
                    if ((mask & status) != 0) {
                        sliceStatus.append("download_status = ? or ");
                        argsStatus.add(String.valueOf(status));
                    }
                }
                if (sliceStatus.length() > 4) {
                    sliceStatus.setLength(sliceStatus.length() - 4);
                }
                // 各组"or"条件加括号，以便与"and"正确组合
                StringBuffer slices = new StringBuffer();
                if (sliceId.length() > 0) {
                    slices.append("(").append(sliceId).append(")");
                }
                // Arguments must follow placeholder order: id args first, then status args, then
                // the group.
                List<String> args = new ArrayList<String>(argsId);
                if (sliceStatus.length() > 0) {
                    if (slices.length() > 0) {
                        slices.append(" and ");
                    }
                    slices.append("(").append(sliceStatus).append(")");
                    args.addAll(argsStatus);
                }
                if (!TextUtils.isEmpty(query.downloadGroup)) {
                    if (slices.length() > 0) {
                        slices.append(" and ");
                    }
                    slices.append("download_group = ?");
                    args.add(query.downloadGroup);
                }
                // With no ids, no mask bits and no group, every row of t_download is returned.
                StringBuffer sql = new StringBuffer("select * from ").append("t_download");
                if (slices.length() > 0) {
                    sql.append(" where ").append(slices);
                }
                List<DownloadEntity> download = DownloadDatabase.getInstance()
                        .queryList(DownloadEntity.class, new SqlQuery(sql.toString())
                                .withArgs(args));
                dispatchResult(callback, download);
            }
        });
    }

    /**
     * 根据ID查询任务，返回的Entity可能为null
     */
    public void queryById(long taskId, final Callback<DownloadEntity> callback) {
        // Reuses query with a single id; this inner callback already runs on the main thread, so
        // dispatchResult invokes the outer callback directly, with null for an empty or null list.
        query(new DownloadManager.Query().setTaskIds(taskId), new Callback<List<DownloadEntity>>() {
            @Override
            public void onResult(List<DownloadEntity> downloads) {
                DownloadEntity download = downloads != null && downloads.size() > 0
                        ? downloads.get(0) : null;
                dispatchResult(callback, download);
            }
        });
    }

    /**
     * 在主线程中执行Runnable
     */
    void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs immediately and synchronously; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 在后台线程中执行Runnable
     */
    void runInBackground(Runnable runnable) {
        CallalinConfig.executeTask(runnable);
    }

    /**
     * 在主线程中调用Callback并返回结果
     */
    <T> void dispatchResult(final Callback<T> callback, final T result) {
        // A null callback means the caller wants no result; exceptions thrown by the callback are
        // logged instead of propagating on the main thread.
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResult(result);
                    } catch (Exception e) {
                        LogUtils.debug("Exception", e);
                    }
                }
            });
        }
    }

    /**
     * 数据库查询支持
     */
    public static class Query {
        /**
         * Unset fields add no condition: null or empty taskIds, a zero statusMask and an empty
         * group are all skipped by query.
         */
        long[] taskIds;
        int statusMask;
        String downloadGroup;

        /**
         * 设置任务id，允许多值过滤
         */
        public Query setTaskIds(long... ids) {
            // A varargs call stores the array as passed, so an array handed in by the caller is
            // shared, not copied.
            this.taskIds = ids;
            return this;
        }

        /**
         * 设置状态掩码
         */
        public Query setStatusMask(int statusMask) {
            this.statusMask = statusMask;
            return this;
        }

        /**
         * 设置任务所属组
         */
        public Query setDownloadGroup(String group) {
            this.downloadGroup = group;
            return this;
        }
    }

    /**
     * DownloadManager（下载服务）的请求类型，包含创建下载项目的必要信息
     */
    public static class Request implements Parcelable {
        public static final Parcelable.Creator<DownloadManager.Request> CREATOR = new Parcelable.Creator<DownloadManager.Request>() {
            @Override
            public Request createFromParcel(Parcel source) {
                return new Request(source);
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        // 以下为参数定义
        public String url;
        /**
         * title, mimeType and notification have no setter and are assigned directly; an empty
         * mimeType is later inferred from the URL extension.
         */
        public String title;
        /**
         * Starts as an empty list so readTypedList in the Parcel constructor has a list to fill.
         */
        public List<Header> headers = new ArrayList<Header>();
        /**
         * Used when setNetworkType isn't called, and copied into the entity's allowNetworkType.
         */
        public int networkType = 3;
        public String downloadGroup;
        public String mimeType;
        public String storePath;
        public boolean notification;

        /**
         * Read order must match writeToParcel: url, title, headers, networkType, downloadGroup,
         * mimeType, storePath, notification.
         */
        private Request(Parcel in) {
            this.url = in.readString();
            this.title = in.readString();
            in.readTypedList(this.headers, Header.CREATOR);
            this.networkType = in.readInt();
            this.downloadGroup = in.readString();
            this.mimeType = in.readString();
            this.storePath = in.readString();
            this.notification = in.readByte() != 0;
        }

        public Request(String url) {
            this.url = url;
            this.headers = new ArrayList<Header>();
        }

        /**
         * 设置允许下载的网络类型
         */
        public Request setNetworkType(int networkType) {
            this.networkType = networkType;
            return this;
        }

        /**
         * 为下载项设置所属分组
         */
        public Request setDownloadGroup(String downloadGroup) {
            this.downloadGroup = downloadGroup;
            return this;
        }

        /**
         * 设置文件保存路径
         */
        public Request setStorePath(File file) {
            // Stored as an absolute path; when left unset, enqueueEntity generates one in the
            // public Downloads folder.
            this.storePath = file.getAbsolutePath();
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order must match the private Parcel constructor; changing one side alone
            // shifts every field read after the change.
            dest.writeString(this.url);
            dest.writeString(this.title);
            dest.writeTypedList(this.headers);
            dest.writeInt(this.networkType);
            dest.writeString(this.downloadGroup);
            dest.writeString(this.mimeType);
            dest.writeString(this.storePath);
            dest.writeByte(this.notification ? (byte) 1 : (byte) 0);
        }

        /**
         * HTTP请求头的表示类
         */
        public static class Header implements Parcelable {
            public static final Parcelable.Creator<DownloadManager.Request.Header> CREATOR = new Parcelable.Creator<DownloadManager.Request.Header>() {
                @Override
                public Header createFromParcel(Parcel source) {
                    return new Header(source);
                }

                @Override
                public Header[] newArray(int size) {
                    return new Header[size];
                }
            };

            public String name;
            public String value;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.name);
                dest.writeString(this.value);
            }

            /**
             * Only the parcel creator builds a Header here, reading name then value in the order
             * writeToParcel writes them.
             */
            private Header(Parcel in) {
                this.name = in.readString();
                this.value = in.readString();
            }
        }

    }

}
