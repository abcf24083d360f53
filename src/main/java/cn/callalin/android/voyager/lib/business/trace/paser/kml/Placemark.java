/*
 * Holds the fields of one KML Placemark; KmlParser2 fills only name, and only for placemarks that
 * hold a line or track.
 */
package cn.callalin.android.voyager.lib.business.trace.paser.kml;

import java.util.List;

// 在每个placemark下面可以描述一条路线
public class Placemark {
    public String name;
    public String description;
    public String styleUrl;
    public String extendedData;
    public List<String> coordinates;
    public List<String> tracks;
}
