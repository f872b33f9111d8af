// Stand-in for the map SDK's camera change: a new centre and/or an absolute or relative zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom, by;

    /** target null keeps the centre; zoom NaN adds by to the current zoom. */
    MapStatusUpdate(LatLng target, float zoom, float by) {
        this.target = target;
        this.zoom = zoom;
        this.by = by;
    }

    MapStatus apply(MapStatus s) {
        float z = Float.isNaN(zoom) ? s.zoom + by : zoom;
        return new MapStatus(target != null ? target : s.target, Math.max(4f, Math.min(21f, z)));
    }
}
