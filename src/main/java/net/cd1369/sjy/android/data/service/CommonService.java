/*
 * Declares Retrofit GET endpoints for an ad configuration, an ad-enabled flag and two area lists.
 * Each is returned as an RxJava Observable that wraps either a single value or a list.
 */
package net.cd1369.sjy.android.data.service;

import cn.wl.android.lib.core.WLData;
import cn.wl.android.lib.core.WLList;

import io.reactivex.Observable;

import net.cd1369.sjy.android.data.entity.ADConfig;
import net.cd1369.sjy.android.data.entity.AreaEntity;

import retrofit2.http.GET;

public interface CommonService {
    @GET("/api/user/ads/get-vip")
    Observable<WLData<ADConfig>> obtainAdConfig();

    @GET("/api/user/ads/check-vip")
    Observable<WLData<Boolean>> checkAdsOpen();

    @GET("/api/area/list")
    Observable<WLList<AreaEntity>> getAreaList();

    @GET("/api/area/find-code")
    Observable<WLList<AreaEntity>> getAreaListCode();
}
