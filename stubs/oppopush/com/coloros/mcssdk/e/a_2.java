// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: a_2 is the app message that
// the push service hands on; a() is its content.
package com.coloros.mcssdk.e;

public class a_2 {

    private final String content;

    public a_2(String content) {
        this.content = content;
    }

    public String a() {
        return content;
    }
}
