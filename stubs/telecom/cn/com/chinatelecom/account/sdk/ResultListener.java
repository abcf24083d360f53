/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account), which is not
 * served: receives the SDK's JSON result.
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String result);
}
