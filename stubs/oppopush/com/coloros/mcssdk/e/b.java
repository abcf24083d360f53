// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: b is the command message that
// the push service hands on; a() is its content.
package com.coloros.mcssdk.e;

public class b {

    private final String content;

    public b(String content) {
        this.content = content;
    }

    public String a() {
        return content;
    }
}
