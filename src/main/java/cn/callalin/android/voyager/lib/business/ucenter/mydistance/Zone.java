package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

import java.io.Serializable;
import java.util.List;

/**
 * The provinces of the mileage page: how many were visited and each one's count.
 */
public class Zone implements Serializable {
    private int total;
    private List<Province> provinces;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    public void setProvinces(List<Province> provinces) {
        this.provinces = provinces;
    }
}
