// Stand-in for the map SDK's map controller: keeps status, type, flags and overlays; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(new LatLng(39.9042, 116.4074), 12f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean compass = true, myLocation, buildings = true;

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status);
    }

    /** Applied at once, like setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        // The change lands in one step, unlike the map SDK, which moves the camera there gradually
        // over an animation.
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        o.map = this;
        overlays.add(o);
        return o;
    }

    /** The overlays on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setCompassEnable(boolean enable) {
        compass = enable;
    }

    public boolean isMyLocationEnabled() {
        return myLocation;
    }

    public void setMyLocationEnabled(boolean enable) {
        myLocation = enable;
    }

    public boolean isBuildingsEnabled() {
        return buildings;
    }

    public void setBuildingsEnabled(boolean enable) {
        buildings = enable;
    }
}
