// Stand-in for the search SDK's geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private final LatLng location;

    GeoCodeResult(LatLng location) {
        this.location = location;
        if (location != null) error = ERRORNO.NO_ERROR;
    }

    /** null when not found (error RESULT_NOT_FOUND). */
    public LatLng getLocation() {
        return location;
    }
}
