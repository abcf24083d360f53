/*
 * Optional route metadata: a difficulty with a level and text, a free-form others string, and a
 * time entry holding an anytime flag or a list of month numbers.
 */
package cn.callalin.android.voyager.lib.framework.model;

import java.io.Serializable;
import java.util.List;

public class VygRouteExtraInfo implements Serializable {
    public DifficultyEntity difficulty;
    public String others;
    public TimeEntity time;


    public static class TimeEntity implements Serializable {
        public boolean anytime;
        public List<Integer> months;
    }

    public static class DifficultyEntity implements Serializable {
        public String content;
        public int level;
    }
}
