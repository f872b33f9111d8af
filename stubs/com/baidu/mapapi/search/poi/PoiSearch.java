// Stand-in for the search SDK's POI search: matches names in places.tsv, answers on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Place;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static final int PAGE_SIZE = 10;
    private OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose name contains the keyword; with cityLimit and a non-empty city, only that
     * city's (compared by Place.norm). One page of PAGE_SIZE.
     */
    public void searchInCity(PoiCitySearchOption o) {
        String city = Place.norm(o.city);
        List<PoiInfo> found = new ArrayList<>();
        for (Place p : Place.all()) {
            if (p.city == null || !p.name.contains(o.keyword)) continue;
            if (o.cityLimit && !city.isEmpty() && !city.equals(Place.norm(p.city))) continue;
            PoiInfo info = new PoiInfo();
            info.name = p.name;
            info.location = p.location;
            found.add(info);
        }
        int from = Math.min(found.size(), Math.max(0, o.pageNum) * PAGE_SIZE);
        found = found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
        PoiResult result = new PoiResult(found.isEmpty() ? null : new ArrayList<>(found));
        new Handler(Looper.getMainLooper()).post(() -> {
            OnGetPoiSearchResultListener l = listener;
            if (!destroyed && l != null) l.onGetPoiResult(result);
        });
    }

    /** No result is delivered after this. */
    public void destroy() {
        destroyed = true;
    }
}
