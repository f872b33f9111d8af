// Stand-in for the search SDK's geocoder over places.tsv; answers on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Place;
import com.baidu.mapapi.model.LatLng;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void geocode(GeoCodeOption o) {
        GeoCodeResult result = new GeoCodeResult(find(o.address, o.city));
        new Handler(Looper.getMainLooper()).post(() -> {
            OnGetGeoCoderResultListener l = listener;
            if (!destroyed && l != null) l.onGetGeoCodeResult(result);
        });
    }

    /** A row named exactly address; else a city whose Place.norm name equals address's, then city's. */
    private static LatLng find(String address, String city) {
        for (Place p : Place.all()) {
            if (p.name.equals(address)) return p.location;
        }
        for (String key : new String[]{address, city}) {
            String k = Place.norm(key);
            if (k.isEmpty()) continue;
            for (Place p : Place.all()) {
                if (p.city == null && k.equals(Place.norm(p.name))) return p.location;
            }
        }
        return null;
    }

    /** No result is delivered after this. */
    public void destroy() {
        destroyed = true;
    }
}
