/*
 * Connects UI code to RecordEngine and RecordService. Start, pause, resume and stop act on the
 * engine directly and send matching message codes to the service over a Messenger once bound.
 * Engine callbacks pass through engineListener to a weakly held UI listener, and distance updates
 * also go to the service while recording and not paused. Fixes arrive from the service as code 210
 * messages and go to RecordEngine.onLocation. Binding sends a code 200 message carrying
 * replyMessenger so the service can answer.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController;
import cn.callalin.android.voyager.lib.business.record2.helper.RouteFinisher;
import cn.callalin.android.voyager.lib.business.record2.model.RecordStartInfo;
import cn.callalin.android.voyager.lib.business.record2.ui.TrackLinkType;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.amap.api.location.AMapLocation;

import java.lang.ref.WeakReference;

public class RecordServiceClient {
    private static RecordServiceClient instance = new RecordServiceClient();

    public static RecordServiceClient getInstance() {
        return instance;
    }

    private Messenger serviceMessenger;
    private WeakReference<RecordEngine.RecordListener> listener;
    /**
     * The engine holds this only weakly, so this strong field is what keeps it alive.
     */
    private RecordEngine.RecordListener engineListener = new RecordEngine.RecordListener() {
        @Override
        public void onDistanceChanged(long distance) {
            RecordEngine.RecordListener tmp = listener.get();
            if (tmp != null) {
                tmp.onDistanceChanged(distance);
            }
            if (RecordEngine.getInstance().isRecording() && !RecordEngine.getInstance().isPaused()) {
                Message msg = Message.obtain();
                msg.what = 213;
                // The distance is narrowed to int, so values above Integer.MAX_VALUE wrap.
                msg.arg1 = (int) distance;
                sendToService(msg);
            }
        }

        @Override
        public void onPositionUpdate(float speed, double altitude) {
            RecordEngine.RecordListener tmp = listener.get();
            if (tmp != null) {
                tmp.onPositionUpdate(speed, altitude);
            }
        }

        @Override
        public void onTrackLinkChanged(TrackLinkType linkType, AMapLocation location) {
            RecordEngine.RecordListener tmp = listener.get();
            if (tmp != null) {
                tmp.onTrackLinkChanged(linkType, location);
            }
        }

        @Override
        public void onTimeChanged(long time) {
            RecordEngine.RecordListener tmp = listener.get();
            if (tmp != null) {
                tmp.onTimeChanged(time);
            }
        }

        @Override
        public void onTick() {
            RecordEngine.RecordListener tmp = listener.get();
            if (tmp != null) {
                tmp.onTick();
            }
        }
    };

    /**
     * The engine starts before the service, so its first tick and track item exist before any fix
     * arrives.
     */
    public void start(FragmentActivity activity,
                      VygRoute startRoute, VygRoute continueRoute,
                      RecordStartInfo startPlace) {
        RecordEngine.getInstance().start(startRoute, continueRoute, startPlace);
        Intent intent = new Intent(activity, RecordService.class);
        activity.startService(intent);
        activity.bindService(intent, serviceConnection, Activity.BIND_AUTO_CREATE);
    }

    /**
     * Binds to an already running service without restarting the engine.
     */
    public void bind(FragmentActivity activity) {
        Intent intent = new Intent(activity, RecordService.class);
        activity.bindService(intent, serviceConnection, Activity.BIND_AUTO_CREATE);
    }

    /**
     * The engine is stopped even when activity is null; only the unbind and service stop are
     * skipped.
     */
    public void stopRecording(FragmentActivity activity) {
        if (activity != null) {
            activity.unbindService(serviceConnection);
            Intent intent = new Intent(activity, RecordService.class);
            activity.stopService(intent);
        }
        RecordEngine.getInstance().stop();
    }

    /**
     * The engine changes state first; if the service is not yet connected the message is dropped.
     */
    public void pauseRecording() {
        RecordEngine.getInstance().pause();
        Message msg = Message.obtain();
        msg.what = 211;
        sendToService(msg);
    }

    public void resumeRecording() {
        RecordEngine.getInstance().resume();
        Message msg = Message.obtain();
        msg.what = 212;
        sendToService(msg);
    }

    public void flushRecording() {
        RecordEngine.getInstance().flushMotion();
    }

    /**
     * Registers engineListener with the engine on every call; the UI listener itself is held
     * weakly.
     */
    public void setListener(RecordEngine.RecordListener listener) {
        this.listener = new WeakReference<>(listener);
        RecordEngine.getInstance().setListener(engineListener);
    }

    /**
     * Reads both routes from the engine, so it must be called before stopRecording, which clears
     * them.
     */
    public void startRouteRecording(TextureMapController mapController, RouteFinisher.RecordCallback recordCallback) {
        VygRoute startRoute = RecordEngine.getInstance().getStartRoute();
        VygRoute continueRoute = RecordEngine.getInstance().getContinueRoute();
        RouteFinisher routeFinisher = new RouteFinisher(mapController, recordCallback);
        routeFinisher.saveRoute(startRoute, continueRoute, true);
    }

    public void addPoint(VygPoint vygPoint) {
        RecordEngine.getInstance().addPoint(vygPoint);
    }

    public void updatePoint(VygPoint vygPoint) {
        RecordEngine.getInstance().updatePoint(vygPoint);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {}

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Stores the service's Messenger, which sendToService needs before any message can go
            // out.
            serviceMessenger = new Messenger(iBinder);
            Message message = Message.obtain();
            message.what = 200;
            try {
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Its Handler uses the Looper of the thread that creates this singleton, so service replies
     * are handled on that thread.
     */
    private final Messenger replyMessenger = new Messenger(new ServiceMessageHandler(this));

    /**
     * Static, holding the client only weakly, so a queued message keeps no strong reference to the
     * client.
     */
    private static class ServiceMessageHandler extends Handler {
        private final WeakReference<RecordServiceClient> clientRef;

        public ServiceMessageHandler(RecordServiceClient client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    msg.getData().getString("msg");
                    break;
                case 210:
                    // The class loader is set so the Bundle can unparcel the AMapLocation class.
                    msg.getData().setClassLoader(getClass().getClassLoader());
                    AMapLocation location = msg.getData().getParcelable("track_location");
                    RecordEngine.getInstance().onLocation(location);
                    break;
            }
        }
    }

    /**
     * Messages are dropped while unbound, and a RemoteException is only printed.
     */
    private void sendToService(Message msg) {
        if (serviceMessenger != null) {
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private RecordServiceClient() {}

}
