/*
 * Retrofit interface for login, membership payment, scenic listings, version checks and account
 * removal. Every POST method except obtainVRFree takes a ready-made okhttp RequestBody, so callers
 * must serialize the payload themselves. Each of the two payment channels pairs an order-creation
 * call with a query call, and the query returns the updated UserEntity.
 */
package net.cd1369.sjy.android.data.service;

import cn.wl.android.lib.core.WLData;
import cn.wl.android.lib.core.WLList;
import cn.wl.android.lib.core.WLPage;

import io.reactivex.Observable;

import net.cd1369.sjy.android.data.entity.AttractionEntity;
import net.cd1369.sjy.android.data.entity.TokenEntity;
import net.cd1369.sjy.android.data.entity.UserEntity;
import net.cd1369.sjy.android.data.entity.VersionEntity;
import net.cd1369.sjy.android.data.entity.VipEntity;
import net.cd1369.sjy.android.data.entity.WechatPayEntity;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserService {

    /**
     * Creation yields only a string payload. Payment status has to be read back separately through
     * obtainGetAlipayResult.
     */
    @POST("/apk/vip/alipay/pay")
    Observable<WLData<String>> obtainCreateAlipayOrder(@Body RequestBody body);

    @POST("/apk/vip/alipay/query")
    Observable<WLData<UserEntity>> obtainGetAlipayResult(@Body RequestBody body);

    /**
     * Unlike the other channel, creation here returns a structured payment entity rather than a
     * string.
     */
    @POST("/apk/vip/wxchat/pay")
    Observable<WLData<WechatPayEntity>> obtainCreateWechatOrder(@Body RequestBody body);

    @POST("/apk/vip/wechat/query")
    Observable<WLData<UserEntity>> obtainGetWechatResult(@Body RequestBody body);

    @GET("/apk/vip/list")
    Observable<WLList<VipEntity>> obtainVip();

    @POST("/apk/account/send-code")
    Observable<WLData<String>> obtainSendCode(@Body RequestBody body);

    @POST("/apk/account/sign-in")
    Observable<WLData<TokenEntity>> obtainPhoneLogin(@Body RequestBody body);

    @POST("/apk/account/wx-login")
    Observable<WLData<TokenEntity>> obtainWechatLogin(@Body RequestBody body);

    @GET("/apk/account/refresh")
    Observable<WLData<TokenEntity>> obtainRefreshUser();

    /**
     * The paid listing is paged, while the free recommendations come back as one plain list.
     */
    @POST("/api/scenic/list-app")
    Observable<WLPage<AttractionEntity>> obtainVRPaid(@Body RequestBody body);

    @POST("/api/scenic/recommend")
    Observable<WLList<AttractionEntity>> obtainVRFree();

    @POST("/api/version/check")
    Observable<WLData<VersionEntity>> obtainCheckUpdate(@Body RequestBody body);

    @GET("/apk/account/logoff")
    Observable<WLData<Object>> obtainDeleteAccount();

    @GET("/apk/account/check-vip")
    Observable<WLData<Boolean>> obtainCheckVip();
}
