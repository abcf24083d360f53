// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: SubscribeResult is
// one alias or tag of a subscribe result.
package com.coloros.mcssdk.mode;

public class SubscribeResult {

    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
