/*
 * Decides whether stat logs may be uploaded. NONE and BY_CLIENT_CONFIG always return true, while
 * BY_REMOTE_CONFIG returns the remote config's oort protection flag on each call.
 */
package cn.callalin.android.core.stat.oort.strategy;

import cn.callalin.android.core.config.RemoteConfigManager;

public enum ServerProtectStrategy {

    /**
     * 客户端不做保护
     */
    NONE {
        @Override
        public boolean couldUpload() {
            return true;
        }
    },

    /**
     * 客户端保护
     */
    BY_CLIENT_CONFIG {
        @Override
        public boolean couldUpload() {
            return true;
        }
    },

    BY_REMOTE_CONFIG {
        @Override
        public boolean couldUpload() {
            return RemoteConfigManager.getInstance().isOortProtected();
        }
    };

    public abstract boolean couldUpload();
}
