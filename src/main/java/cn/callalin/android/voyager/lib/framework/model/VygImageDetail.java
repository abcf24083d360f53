/*
 * Pairs two VygImage records, one under detail and one under list.
 */
package cn.callalin.android.voyager.lib.framework.model;

import java.io.Serializable;

public class VygImageDetail implements Serializable {
    public VygImage detail;
    public VygImage list;
}
