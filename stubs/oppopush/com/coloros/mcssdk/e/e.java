// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: e is one alias or
// tag of a subscribe result.
package com.coloros.mcssdk.e;

public class e {

    private final String content;

    public e(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
