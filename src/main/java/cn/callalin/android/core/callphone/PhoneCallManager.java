package cn.callalin.android.core.callphone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.callalin.android.core.config.CallalinConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone calls that pages start (TelProtocol): dial(request) notes the request, dial(number)
 * opens the dialer, cancel(number) records a refused call, and endCall(), once the app is back,
 * records the call with the time spent away. Each record is uploaded by PhoneCallLogApi.
 */
public class PhoneCallManager {

    private static final PhoneCallManager INSTANCE = new PhoneCallManager();

    private PhoneCallRequest pending;
    private PhoneCallLog calling;

    public static PhoneCallManager getInstance() {
        return INSTANCE;
    }

    public synchronized void dial(PhoneCallRequest request) {
        request.setCallTime(System.currentTimeMillis());
        pending = request;
        if (!request.isNeedConfirm()) {
            dial(request.getPhone());
        }
    }

    public synchronized void dial(String phone) {
        PhoneCallLog log = pending != null && phone.equals(pending.getPhone())
                ? new PhoneCallLog(pending) : new PhoneCallLog(new PhoneCallRequest(phone, null, null, null));
        if (log.isNeedConfirm()) {
            log.setConfirmed(PhoneCallLog.CONFIRM_YES);
        }
        log.setCallTime(System.currentTimeMillis());
        pending = null;
        calling = log;
        Context context = CallalinConfig.getContext();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public synchronized void cancel(String phone) {
        if (pending != null && phone.equals(pending.getPhone())) {
            PhoneCallLog log = new PhoneCallLog(pending);
            log.setConfirmed(PhoneCallLog.CONFIRM_NO);
            pending = null;
            upload(log);
        }
    }

    public synchronized boolean isCalling() {
        return calling != null;
    }

    /** Ends the call being made, if any: its time away from the app is recorded and uploaded. */
    public synchronized void endCall() {
        if (calling == null) {
            return;
        }
        PhoneCallLog log = calling;
        calling = null;
        log.setAppSwitchInterval((int) ((System.currentTimeMillis() - log.getCallTime()) / 1000));
        upload(log);
    }

    private void upload(PhoneCallLog log) {
        final List<PhoneCallLog> logs = new ArrayList<>();
        logs.add(log);
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                new PhoneCallLogApi().uploadCallLogs(logs);
            }
        });
    }
}
