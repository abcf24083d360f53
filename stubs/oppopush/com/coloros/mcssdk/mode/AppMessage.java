// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: AppMessage is the app message that
// the push service hands on; getContent() is its content.
package com.coloros.mcssdk.mode;

public class AppMessage {

    private final String content;

    public AppMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
