/*
 * Summary of the route another route was derived from: its ids, title, cover, start and end times,
 * and author.
 */
package cn.callalin.android.voyager.lib.framework.model;

import java.io.Serializable;

public class VygSourceRoute implements Serializable {
    public String cover;
    public long rid;
    public long localId;
    public long endTime;
    public long startTime;
    public String title;
    public VygUserInfo user;
}
