/*
 * Client side of a Messenger link to the download service, passed to DownloadManager.bindService.
 * On connection it sends a register message (what 1) carrying its own reply messenger.
 * DownloadManager.unbindService sends the matching unregister message (what 2) before unbinding.
 * Replies arrive on ReplyHandler, which unpacks status, progress and removal messages from their
 * Bundles and calls the matching listener method. Those methods are empty here, so a subclass must
 * override them to receive the events.
 */
package cn.callalin.android.download.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;

import java.util.ArrayList;
import java.util.List;

public class DownloadServiceConnection implements ServiceConnection, DownloadListener2 {

    private boolean bound;
    private Messenger serviceMessenger;
    /**
     * Built with the no-argument Handler constructor, so replies are handled on the looper of the
     * thread that constructs this connection, which must have one.
     */
    private Messenger replyMessenger = new Messenger(new ReplyHandler());

    class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    Bundle bundleStatus = msg.getData();
                    // The class loader is set before reading, otherwise the Bundle can't unparcel
                    // the app's DownloadStatusChange.
                    bundleStatus.setClassLoader(DownloadStatusChange.class.getClassLoader());
                    DownloadStatusChange statusChange = bundleStatus.getParcelable("MSG_DATA_STATUS_CHANGE");
                    if (statusChange != null) {
                        onStatusChanged(statusChange);
                        // Status 32 additionally reports the task as finished, after the status
                        // change itself.
                        if (statusChange.status == 32) {
                            onTaskFinished(statusChange.taskId);
                        }
                    }
                    break;
                case 3:
                    Bundle bundleProgress = msg.getData();
                    bundleProgress.setClassLoader(DownloadProgress.class.getClassLoader());
                    ArrayList<DownloadProgress> progressArray = bundleProgress.getParcelableArrayList("MSG_DATA_PROGRESS");
                    if (progressArray != null) {
                        onProgress(progressArray);
                    }
                    break;
                case 5:
                    long taskId = msg.getData().getLong("MSG_DATA_REMOVED");
                    // Zero, which getLong returns for a missing key, is not passed on.
                    if (taskId > 0) {
                        onTaskRemoved(taskId);
                    }
                    break;
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        try {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
            // bound turns true only after the register message is sent, and unregister checks it,
            // so a failed registration is never followed by an unregister message.
            bound = true;
        } catch (RemoteException e) {
            bound = false;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
        serviceMessenger = null;
    }

    protected void unregister() {
        if (bound && serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                bound = false;
            }
        }
    }

    public void onStatusChanged(DownloadStatusChange statusChange) {}

    public void onTaskFinished(long taskId) {}

    public void onTaskRemoved(long taskId) {}

    public void onProgress(List<DownloadProgress> progress) {}

}
