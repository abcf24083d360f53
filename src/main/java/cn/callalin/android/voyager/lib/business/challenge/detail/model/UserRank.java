/*
 * Serializable record of one user's ranking: rank and achievement text, distance, completion flag
 * and user.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.model;

import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.io.Serializable;

public class UserRank implements Serializable {
    public String achievement;
    public boolean complete;
    public int distance;
    public String rank;
    public VygUserInfo user;
}
