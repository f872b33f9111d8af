// Stand-in for the search SDK's in-city POI query.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city = "", keyword = "";
    boolean cityLimit = true;
    int pageNum;

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption cityLimit(boolean cityLimit) {
        this.cityLimit = cityLimit;
        return this;
    }

    /** Accepted; results carry no address. */
    public PoiCitySearchOption isReturnAddr(boolean returnAddr) {
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
