/*
 * Serializable holder for one dated group of places: a date string, a city names string and a list
 * of PlaceModel entries. Each field is nullable and has a plain getter and setter. setSites stores
 * the caller's list reference as given, so later changes to that list show through getSites.
 */
package cn.callalin.android.voyager.lib.framework.model;

import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class SiteItem implements Serializable {

    @Nullable
    private String cityNames;

    @Nullable
    private String date;

    @Nullable
    private List<PlaceModel> sites;

    @Nullable
    public final String getDate() {
        return this.date;
    }

    public final void setDate(@Nullable String date) {
        this.date = date;
    }

    @Nullable
    public final String getCityNames() {
        return this.cityNames;
    }

    public final void setCityNames(@Nullable String cityNames) {
        this.cityNames = cityNames;
    }

    @Nullable
    public final List<PlaceModel> getSites() {
        return this.sites;
    }

    public final void setSites(@Nullable List<PlaceModel> sites) {
        this.sites = sites;
    }
}
