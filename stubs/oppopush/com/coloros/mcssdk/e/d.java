// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: d is the SPT data message that
// the push service hands on; a() is its content.
package com.coloros.mcssdk.e;

public class d {

    private final String content;

    public d(String content) {
        this.content = content;
    }

    public String a() {
        return content;
    }
}
