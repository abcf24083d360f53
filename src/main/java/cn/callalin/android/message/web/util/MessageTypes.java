package cn.callalin.android.message.web.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Message group types: 1 notices, 2 chat (IM).
 */
public class MessageTypes {

    /**
     * A new list each call, which callers may change.
     */
    public static List<Integer> getPrimaryTypes() {
        return new ArrayList<>(Arrays.asList(1, 2));
    }
}
