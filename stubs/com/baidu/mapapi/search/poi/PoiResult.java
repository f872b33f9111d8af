// Stand-in for the search SDK's POI result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
        if (allPoi != null) error = ERRORNO.NO_ERROR;
    }

    /** null when nothing matched (error RESULT_NOT_FOUND). */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
