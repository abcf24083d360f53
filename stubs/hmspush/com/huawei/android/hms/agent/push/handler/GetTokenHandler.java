// Stand-in for Huawei's HMSAgent, which no registry serves: GetTokenHandler is the handler of a
// token request; onResult(int) hears its result code.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
