package cn.callalin.android.voyager.lib.business.map.mark

/**
 * What a marker on the map stands for; kept in the marker's object (MarkItem, MarkerItem).
 */
enum class MarkType {
    POI, LOC, MY_POINT, STAR_POINT, HOME_PLACE, ARTICLE_PLACE,
    ROUTE_MEDIA_POINT, ROUTE_NAV_POINT, ROUTE_NODE_POINT, ROUTE_PLAN_POINT, ROUTE_RECORD_POINT
}
