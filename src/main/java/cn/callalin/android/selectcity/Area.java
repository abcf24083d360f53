package cn.callalin.android.selectcity;

/** A province or city of the area picker: its administrative code and name. */
public class Area {

    public String areaCode;
    public String areaName;
    /** A municipality (or a region without a city list) is chosen directly, with no city step. */
    public boolean isMunicipality;

    public Area(String areaCode, String areaName) {
        this.areaCode = areaCode;
        this.areaName = areaName;
    }
}
