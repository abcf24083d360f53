// Stand-in for Huawei's HMSAgent, which no registry serves: EnableReceiveNormalMsgHandler is the
// handler of a request to turn receiving messages on or off; onResult(int) hears its result code.
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNormalMsgHandler {
    void onResult(int rtnCode);
}
