/*
 * Serializable holder for a topic label: its title, whether a leading # is shown, its background
 * color and its navigation protocol.
 */
package cn.callalin.android.voyager.lib.business.feedlist.model;

import java.io.Serializable;

public class FeedTopic implements Serializable {

    public String title;
    public boolean showHashtag; // 是否显示标记, #
    public String backgroundColor; // 背景颜色

    // 跳转协议
    public String navProtocol;
}
