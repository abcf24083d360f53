// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: the service that
// the OPPO push service app starts with a message. Extra "type" is "command" (with "command", e.g.
// "register", "code" and "content"), "app" or "spt"; each is handed to the matching a(...) method.
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.e.a_2;
import com.coloros.mcssdk.e.b;
import com.coloros.mcssdk.e.d;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            String content = intent.getStringExtra("content");
            if ("command".equals(type)) {
                a(this, new b(content));
                if ("register".equals(intent.getStringExtra("command"))) {
                    com.coloros.mcssdk.a_2.c().onRegister(intent.getIntExtra("code", -1), content);
                }
            } else if ("app".equals(type)) {
                a(this, new a_2(content));
            } else if ("spt".equals(type)) {
                a(this, new d(content));
            }
        }
        return START_NOT_STICKY;
    }

    public void a(Context context, b commandMessage) {
    }

    public void a(Context context, a_2 appMessage) {
    }

    public void a(Context context, d sptDataMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
