/*
 * Serializable holder for a feed section's tag, texts, icon, cover and navigation title and
 * protocol; it has no logic.
 */
package cn.callalin.android.voyager.lib.business.feedlist.model;

import java.io.Serializable;

public class FeedSection implements Serializable {
    public String tag;
    public String title;

    public String description;

    public String icon;
    public String cover;

    public String navTitle;
    public String navProtocol;
}
