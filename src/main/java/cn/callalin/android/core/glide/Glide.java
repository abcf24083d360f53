package cn.callalin.android.core.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.RequestManager;

import java.util.Collections;
import java.util.Set;

/** Entry to GlideRequests: one request manager for the whole application, always started. */
public final class Glide {

    private static GlideRequests requests;

    public static synchronized GlideRequests with(Context context) {
        if (requests == null) {
            Context app = context.getApplicationContext();
            requests = new GlideRequests(com.bumptech.glide.Glide.get(app), new Lifecycle() {
                @Override
                public void addListener(@NonNull LifecycleListener listener) {
                    listener.onStart();
                }

                @Override
                public void removeListener(@NonNull LifecycleListener listener) {
                }
            }, new RequestManagerTreeNode() {
                @NonNull
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            }, app);
        }
        return requests;
    }
}
