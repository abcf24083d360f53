/*
 * Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which is not served:
 * auth.TokenListener, whose onGetTokenComplete(JSONObject) hears the result.
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
