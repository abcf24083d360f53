package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

import java.io.Serializable;

/**
 * A province the user has travelled in (by administrative code) and how many trips touched it.
 */
public class Province implements Serializable {
    private int code;
    private int count;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
