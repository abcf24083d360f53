/*
 * Serializable place-category bean: title, integer type, navigation title and protocol, and a
 * dataList string.
 */
package cn.callalin.android.voyager.lib.business.search.model;

import java.io.Serializable;

/**
 * 地点分类bean
 */
public class SearchGather implements Serializable {
    public String title;
    public int type;
    public String navTitle;
    public String navProtocol;
    public String dataList;
}
