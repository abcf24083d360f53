// Stand-in for Huawei's HMSAgent, which no registry serves, under the short names the app calls:
// b is the handler of a token request; a(int) is its result code.
package com.huawei.android.hms.agent.a.a;

public interface b {
    void a(int rtnCode);
}
