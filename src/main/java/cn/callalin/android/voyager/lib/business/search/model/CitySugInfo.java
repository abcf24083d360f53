/*
 * A PoiAddress result from keyword fuzzy search, plus an integer sugNum.
 */
package cn.callalin.android.voyager.lib.business.search.model;

/**
 * 根据关键字模糊查询的结果项
 */
public class CitySugInfo extends PoiAddress {

    public int sugNum;

}
