package cn.callalin.android.voyager.lib.business.search.presenter;

/**
 * 描述：地图区域
 */

public final class MapRegion {

    /**
     * One coordinate in three forms: decimal degrees, degrees/minutes (dm) and
     * degrees/minutes/seconds (dms); nothing here checks that the forms agree.
     */
    private double decimalDegrees, dmMinutes;
    private double dmDegrees, dmsDegrees;
    /**
     * Each form is stored on its own, not computed from the others, so setting one leaves the
     * others unchanged.
     */
    private double dmsMinutes, dmsSeconds;

    public double getDecimalDegrees() {
        return decimalDegrees;
    }

    public void setDecimalDegrees(double decimalDegrees) {
        this.decimalDegrees = decimalDegrees;
    }

    public double getDmDegrees() {
        return dmDegrees;
    }

    public void setDmDegrees(double dmDegrees) {
        this.dmDegrees = dmDegrees;
    }

    public double getDmMinutes() {
        return dmMinutes;
    }

    public void setDmMinutes(double dmMinutes) {
        this.dmMinutes = dmMinutes;
    }

    public double getDmsDegrees() {
        return dmsDegrees;
    }

    public void setDmsDegrees(double dmsDegrees) {
        this.dmsDegrees = dmsDegrees;
    }

    public double getDmsMinutes() {
        return dmsMinutes;
    }

    public void setDmsMinutes(double dmsMinutes) {
        this.dmsMinutes = dmsMinutes;
    }

    public double getDmsSeconds() {
        return dmsSeconds;
    }

    public void setDmsSeconds(double dmsSeconds) {
        this.dmsSeconds = dmsSeconds;
    }
}
