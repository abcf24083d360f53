package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

/**
 * One province of the mileage map (assets/map.json): its administrative code, SVG outline in map
 * units, the label anchor as fractions of the map's width and height, and the count shown on it.
 */
public class ProvinceMapModel {
    private int code;
    private String name;
    private String path;
    private float xScale;
    private float yScale;
    private int count;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getXScale() {
        return xScale;
    }

    public void setXScale(float xScale) {
        this.xScale = xScale;
    }

    public float getYScale() {
        return yScale;
    }

    public void setYScale(float yScale) {
        this.yScale = yScale;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
