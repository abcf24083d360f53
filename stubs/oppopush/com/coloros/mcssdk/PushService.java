// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: the service that
// the OPPO push service app starts with a message. Extra "type" is "command" (with "command", e.g.
// "register", "code" and "content"), "app" or "spt"; each is handed to the matching
// processMessage(...).
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            String content = intent.getStringExtra("content");
            if ("command".equals(type)) {
                processMessage(this, new CommandMessage(content));
                if ("register".equals(intent.getStringExtra("command"))) {
                    PushManager.getInstance().onRegister(intent.getIntExtra("code", -1), content);
                }
            } else if ("app".equals(type)) {
                processMessage(this, new AppMessage(content));
            } else if ("spt".equals(type)) {
                processMessage(this, new SptDataMessage(content));
            }
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, CommandMessage commandMessage) {
    }

    public void processMessage(Context context, AppMessage appMessage) {
    }

    public void processMessage(Context context, SptDataMessage sptDataMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
