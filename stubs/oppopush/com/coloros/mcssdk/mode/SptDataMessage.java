// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: SptDataMessage is the SPT data message that
// the push service hands on; getContent() is its content.
package com.coloros.mcssdk.mode;

public class SptDataMessage {

    private final String content;

    public SptDataMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
