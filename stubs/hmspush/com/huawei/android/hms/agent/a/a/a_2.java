// Stand-in for Huawei's HMSAgent, which no registry serves, under the short names the app calls:
// a_2 is the handler of a request to turn receiving messages on or off; a(int) is its result code.
package com.huawei.android.hms.agent.a.a;

public interface a_2 {
    void a(int rtnCode);
}
