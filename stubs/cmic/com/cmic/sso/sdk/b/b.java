/*
 * Stand-in for the China Mobile one-key login SDK (com.cmic.sso.sdk), which is not served, under
 * the short name the app calls: auth.TokenListener, whose a(JSONObject) is onGetTokenComplete.
 */
package com.cmic.sso.sdk.b;

import org.json.JSONObject;

public interface b {
    void a(JSONObject result);
}
