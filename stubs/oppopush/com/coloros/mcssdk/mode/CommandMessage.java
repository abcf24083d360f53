// Stand-in for the OPPO push SDK (com.coloros.mcssdk), which no registry serves: CommandMessage is the command message that
// the push service hands on; getContent() is its content.
package com.coloros.mcssdk.mode;

public class CommandMessage {

    private final String content;

    public CommandMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
