package cn.callalin.android.core;

import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.feedback.lib.FeedbackManager;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.push.retryable.RetryScheduler;
import cn.callalin.android.server.CoreEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;
import cn.callalin.android.voyager.lib.business.moment.publish.callback.MomentPublisher;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.framework.db.VygDatabaseManager;
import cn.callalin.android.voyager.lib.framework.task.TaskManager;
import cn.callalin.android.voyager.lib.framework.task.core.TaskQueue;

import de.greenrobot.event.EventBus;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric creates an application for every test in one class loader, while the app keeps its
 * process-wide start in statics (CallalinConfig's application and executor, PushManager and its retries,
 * FeedbackManager, the local broadcasts' manager, the default EventBus, the database, the moments
 * being published, the queued downloads and uploads): before each
 * test's application is created they are cleared, so that it starts as in a new process, and
 * the API host setting points at the stand-in server that {@link #server()} gives.
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {

    private static Server server;

    /** The stand-in server that each test's application starts with. */
    public static synchronized Server server() {
        if (server == null) {
            try {
                server = Server.start(0);
                // The operator's remote config: analytics upload allowed.
                CoreEndpoints.of(server).config.put("oort_protect_value", "true");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static CoreEndpoints core() {
        return CoreEndpoints.of(server());
    }

    @Override
    public void onSetupApplicationState() {
        ExecutorService executor = ReflectionHelpers.getStaticField(CallalinConfig.class, "executor");
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // What its threads posted to the main thread late belongs to the old process.
            ShadowPausedLooper.resetLoopers();
        }
        Object retryScheduler = ReflectionHelpers.getStaticField(RetryScheduler.class, "instance");
        if (retryScheduler != null) {
            ReflectionHelpers.<ExecutorService>getField(retryScheduler, "executor").shutdownNow();
        }
        // Downloads and uploads still queued belong to the old process and would write to the new
        // one's database: they are stopped, while the old database is still current, and the
        // manager gets empty queues.
        TaskManager tasks = TaskManager.getInstance();
        for (String name : new String[]{"routeQueue", "taskRegistry", "offlineQueue"}) {
            TaskQueue queue = ReflectionHelpers.getField(tasks, name);
            queue.pauseDownloadTasks();
            Thread thread = ReflectionHelpers.getField(queue, "taskThread");
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ReflectionHelpers.setField(tasks, name, ReflectionHelpers.callConstructor(queue.getClass()));
        }
        ReflectionHelpers.setStaticField(CallalinConfig.class, "initialized", false);
        ReflectionHelpers.setStaticField(CallalinConfig.class, "activityRef", null);
        ReflectionHelpers.setStaticField(RetryScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FeedbackManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(VygDatabaseManager.class, "instance", null);
        // A new process records, keeps alive and navigates nothing.
        ReflectionHelpers.setStaticField(RecordEngine.class, "instance", ReflectionHelpers.callConstructor(RecordEngine.class));
        ReflectionHelpers.setStaticField(KeepAliveManager.class, "instance", ReflectionHelpers.callConstructor(KeepAliveManager.class));
        ReflectionHelpers.setField(NavRunChecker.INSTANCE, "running", false);
        ReflectionHelpers.setField(NavRunChecker.INSTANCE, "prepared", false);
        ReflectionHelpers.setStaticField(MomentPublisher.class, "publishingIds", new LinkedHashSet<Long>());
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server().baseUrl());
    }
}
