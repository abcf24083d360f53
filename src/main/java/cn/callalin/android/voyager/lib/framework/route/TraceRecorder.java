/*
 * Writes a developer trace log of app status events and device locations to two files in the log
 * directory. It is active only when DevConfig.testLogRecord is set and startRecording has run.
 * Status lines are written one at a time. Location lines are kept only during navigation or route
 * recording, written in batches of ten, and the rest is flushed when navigation or recording ends.
 * Every batch is copied and posted to a background HandlerThread, whose handler appends the lines
 * to the named file.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.dev.DevConfig;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TraceRecorder {

    private static final String TAG = TraceRecorder.class.getSimpleName();

    public static TraceRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        public static TraceRecorder INSTANCE = new TraceRecorder();
    }

    private String statusLogPath;
    private String locationLogPath;
    private LogWriterHandler logHandler;
    /**
     * These buffers are filled on the calling thread; the writer thread only sees copies of them.
     */
    private List<String> pendingStatusLines;
    private List<String> pendingLocationLines;

    /**
     * Set by startRecording; together with DevConfig.testLogRecord it gates logStatus and
     * logLocation.
     */
    private boolean recording = false;

    private TraceRecorder() {}

    private ForegroundTracker.ForegroundListener foregroundListener = new ForegroundTracker.ForegroundListener() {
        @Override
        public void onEnterForeground() {
            logStatus("App切换到前台");
        }

        @Override
        public void onEnterBackground() {
            logStatus("App切换到后台");
        }
    };

    /**
     * A second call is ignored through the recording flag. The handler is created before recording
     * turns true, because logStatus sends through it. Each file name starts with a yyyyMMddHHmmss
     * stamp.
     */
    public void startRecording() {
        if (!DevConfig.testLogRecord || recording) {
            return;
        }
        ForegroundTracker.getInstance().addListener(foregroundListener);
        HandlerThread thread = new HandlerThread("Log record thread");
        thread.start();
        logHandler = new LogWriterHandler(thread.getLooper());
        statusLogPath = fileTimestamp() + "_status.log";
        locationLogPath = fileTimestamp() + "_locations.log";
        if (pendingLocationLines == null) {
            pendingLocationLines = new ArrayList<>(10);
        }
        if (pendingStatusLines == null) {
            pendingStatusLines = new ArrayList<>(1);
        }
        pendingStatusLines.clear();
        pendingLocationLines.clear();
        recording = true;
        logStatus("开始记录");
    }

    public void logNavigationStart() {
        logStatus("导航开始");
    }

    public void logNavigationEnd() {
        logStatus("导航结束");
        // Leftover locations are flushed only if neither navigation nor route recording is still
        // running; otherwise that other session keeps filling the batch.
        if (!isTracking()) {
            flushLocations();
        }
    }

    public void logRouteStart() {
        logStatus("路线录制开始");
    }

    public void logRouteEnd() {
        logStatus("路线录制结束");
        if (!isTracking()) {
            flushLocations();
        }
    }

    public void logStatus(String text) {
        if (!isRecording()) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }
        LogUtils.error(TAG, text);

        if (pendingStatusLines == null) {
            pendingStatusLines = new ArrayList<>(1);
        }
        pendingStatusLines.add(currentDateTime() + " " + text);
        // The status batch size is one, so every line goes to the writer at once and the list is
        // cleared.
        if (pendingStatusLines.size() == 1) {
            enqueueWrite(pendingStatusLines, statusLogPath);
            pendingStatusLines.clear();
        }
    }

    public void logLocation(Location location) {
        if (!isRecording()) {
            return;
        }
        // Locations are dropped unless navigation is running or the record engine is recording.
        if (!isTracking()) {
            return;
        }
        if(location != null) {
            if (pendingLocationLines == null) {
                pendingLocationLines = new ArrayList<>(10);
            }
            pendingLocationLines.add(currentDateTime() + " " + formatLocation(location));
            // Example: the tenth buffered location triggers one write of ten lines, while
            // locations 1 to 9 wait for the batch to fill or for flushLocations.
            if (pendingLocationLines.size() == 10) {
                enqueueWrite(pendingLocationLines, locationLogPath);
                pendingLocationLines.clear();
            }
        }
    }

    public void flushLocations() {
        if (CollectionUtils.isNotEmpty(pendingLocationLines)) {
            enqueueWrite(pendingLocationLines, locationLogPath);
            pendingLocationLines.clear();
        }
    }

    private boolean isRecording() {
        return DevConfig.testLogRecord && recording;
    }

    private boolean isTracking() {
        return NavRunChecker.isRunning() || RecordEngine.getInstance().isRecording();
    }

    private void enqueueWrite(List<String> list, String logRelativePath) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (StringUtils.isEmpty(logRelativePath)) {
            return;
        }
        Message message = logHandler.obtainMessage();
        // The list is copied because callers clear it right after this call, before the writer
        // thread reads the message.
        ArrayList<String> clone = new ArrayList<>(list);
        message.obj = new PendingLog(clone, logRelativePath);
        logHandler.sendMessage(message);
    }

    /**
     * Produces comma-separated longitude, latitude, altitude, fix time in milliseconds, speed,
     * bearing and accuracy. A null location gives an empty string.
     */
    private String formatLocation(Location location) {
        StringBuilder sb = new StringBuilder();
        if (location != null) {
            sb.append(location.getLongitude());
            sb.append(", ");
            sb.append(location.getLatitude());
            sb.append(", ");
            sb.append(location.getAltitude());
            sb.append(", ");
            sb.append(location.getTime());
            sb.append(", ");
            sb.append(location.getSpeed());
            sb.append(", ");
            sb.append(location.getBearing());
            sb.append(", ");
            sb.append(location.getAccuracy());
        }
        return sb.toString();
    }

    private String currentDateTime() {
        return new SimpleDateFormat("yyyyMMdd-HH:mm:ss").format(new Date());
    }

    private String fileTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    private class PendingLog {
        private List<String> lines;
        private String path;

        public PendingLog(List<String> lines, String path) {
            this.lines = lines;
            this.path = path;
        }
    }

    /**
     * Runs on the HandlerThread from startRecording, so file I/O stays off the caller's thread,
     * and its Looper handles messages one at a time in send order.
     */
    private static class LogWriterHandler extends Handler {

        public LogWriterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof PendingLog) {
                PendingLog pendingLog = (PendingLog) msg.obj;
                if (pendingLog.lines == null || pendingLog.lines.size() <= 0) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (String line : pendingLog.lines) {
                    sb.append(line);
                    sb.append("\n");
                }
                writeToFile(pendingLog.path, sb.toString());
            }
        }

        /**
         * Appends rather than overwrites: each line ends with \n, and each batch is followed by an
         * extra \r\n. An IOException is logged, and the writer goes to IOUtils.closeQuietly in the
         * finally block.
         */
        private void writeToFile(String path, String content) {
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(content)) {
                return;
            }
            File file = resolveFile(path);
            FileWriter fileWriter = null;

            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                fileWriter = new FileWriter(file, true);
                fileWriter.write(content);
                fileWriter.write("\r\n");
                fileWriter.flush();
            } catch (IOException e) {
                LogUtils.error(TAG, "writeLog IOException message: " + e.getMessage());
            } finally {
                IOUtils.closeQuietly(fileWriter);
            }
        }

        /**
         * Paths are relative to VoyagerDirs.getLogDir(), so both log files sit side by side there.
         */
        private File resolveFile(String path) {
            return new File(VoyagerDirs.getLogDir(), path);
        }
    }
}
