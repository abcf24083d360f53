/*
 * Serializable holder of three image strings: detail, list and src.
 */
package cn.callalin.android.voyager.lib.framework.model;

import java.io.Serializable;

public class VygImage implements Serializable {
    public String detail;
    public String list;
    public String src;
}
