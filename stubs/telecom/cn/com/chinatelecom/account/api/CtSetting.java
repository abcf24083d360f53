/*
 * Stand-in for the China Telecom one-key login SDK (cn.com.chinatelecom.account), which is not
 * served: the timeouts of a pre-login request, which the stand-in never waits on.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {

    public CtSetting(int connectTimeout, int readTimeout, int totalTimeout) {
    }
}
