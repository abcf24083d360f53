/*
 * Holds the settings for one offline map download. These are an int state, a timestamp, minimum
 * and maximum zoom levels, a list of TileKey layers, a rectangle given by top-left and
 * bottom-right latitude and longitude, and a nullable list of points. copy() builds a snapshot
 * whose layers list is independent of this one, while its points list stays shared with this
 * config.
 */
package cn.callalin.android.voyager.lib.business.offline.config;

import cn.callalin.android.voyager.lib.business.map.tile.TileKey;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Metadata;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata
public final class OfflineDownloadConfig {
    private int state;
    private long timestamp;
    /**
     * The zoom range starts with 1 as the minimum and 15 as the maximum; only the maximum has a
     * setter here.
     */
    private int minLevel = 1;
    private int maxLevel = 15;
    @NotNull
    private List<TileKey> layers = new ArrayList<TileKey>();
    private double topLeftLat;
    private double topLeftLng;
    private double bottomRightLat;
    private double bottomRightLng;
    @Nullable
    private List<? extends VygLatLng> points;

    public final int getState() {
        return this.state;
    }

    public final void setState(int value) {
        this.state = value;
    }

    public final void setTimestamp(long value) {
        this.timestamp = value;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final int getMinLevel() {
        return this.minLevel;
    }

    public final void setMaxLevel(int value) {
        this.maxLevel = value;
    }

    public final int getMaxLevel() {
        return this.maxLevel;
    }

    @NotNull
    public final List<TileKey> getLayers() {
        // Returns the stored list itself, so adding or removing a TileKey through it changes this
        // config.
        return this.layers;
    }

    public final void setTopLeftLat(double value) {
        this.topLeftLat = value;
    }

    public final double getTopLeftLat() {
        return this.topLeftLat;
    }

    public final void setTopLeftLng(double value) {
        this.topLeftLng = value;
    }

    public final double getTopLeftLng() {
        return this.topLeftLng;
    }

    public final void setBottomRightLat(double value) {
        this.bottomRightLat = value;
    }

    public final double getBottomRightLat() {
        return this.bottomRightLat;
    }

    public final void setBottomRightLng(double value) {
        this.bottomRightLng = value;
    }

    public final double getBottomRightLng() {
        return this.bottomRightLng;
    }

    public final void setPoints(@Nullable List<? extends VygLatLng> value) {
        this.points = value;
    }

    @Nullable
    public final List<VygLatLng> getPoints() {
        // Returns the stored list or null, viewed as List<VygLatLng> through an unchecked cast.
        return (List<VygLatLng>) this.points;
    }

    @NotNull
    public final OfflineDownloadConfig copy() {
        OfflineDownloadConfig offlineDownloadConfig = new OfflineDownloadConfig();
        offlineDownloadConfig.state = this.state;
        offlineDownloadConfig.timestamp = this.timestamp;
        offlineDownloadConfig.minLevel = this.minLevel;
        offlineDownloadConfig.maxLevel = this.maxLevel;
        // toMutableList builds a new list, so editing the copy's layers leaves this config's list
        // untouched; the TileKey elements themselves are the same objects in both.
        offlineDownloadConfig.layers = CollectionsKt.toMutableList((Collection) this.layers);
        offlineDownloadConfig.topLeftLat = this.topLeftLat;
        offlineDownloadConfig.topLeftLng = this.topLeftLng;
        offlineDownloadConfig.bottomRightLat = this.bottomRightLat;
        offlineDownloadConfig.bottomRightLng = this.bottomRightLng;
        // Only the reference is copied, so both configs point at one points list and a change to
        // it shows in each.
        offlineDownloadConfig.points = this.points;
        return offlineDownloadConfig;
    }
}
