/*
 * Serializable data holder for one tab: its id, icon resource, label, red-dot flag and exclusive
 * flag.
 */
package cn.callalin.android.voyager.home.tab;

import java.io.Serializable;

public class BottomTabModel implements Serializable {
    public String id;
    public int iconRes;
    public String tabName;
    public boolean showRedDot;
    public boolean isMonopolism;  //是否独占
}
