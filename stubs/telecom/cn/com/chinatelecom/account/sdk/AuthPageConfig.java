/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account), which is not
 * served: the layout and view ids of the SDK's login page, which the stand-in never shows.
 */
package cn.com.chinatelecom.account.sdk;

import android.view.View;

public class AuthPageConfig {
    public static class Builder {
        private final AuthPageConfig config = new AuthPageConfig();

        public Builder setAuthActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setAuthActivityViewIds(int... viewIds) {
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int... viewIds) {
            return this;
        }

        public Builder setExtendView1(int viewId, View.OnClickListener listener) {
            return this;
        }

        public Builder setExtendView2(int viewId, View.OnClickListener listener) {
            return this;
        }

        public AuthPageConfig build() {
            return config;
        }
    }
}
