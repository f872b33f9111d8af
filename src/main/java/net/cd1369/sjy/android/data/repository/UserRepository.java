/*
 * Turns user actions into server calls: login, sending codes, VR listings, VIP products, payment
 * orders and results, account deletion and update checks. Most methods fill a map through
 * bodyFromCreator, call the service and compose combine() then rebase(). obtainDeleteAccount uses
 * success() instead of rebase(). The Alipay path chains three steps: create the order on the
 * server, run the SDK payment in apiAliPay, then post the SDK's result string back. WeChat payment
 * exposes order creation and result posting as separate calls.
 */
package net.cd1369.sjy.android.data.repository;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.wl.android.lib.config.WLConfig;
import cn.wl.android.lib.core.Page;
import cn.wl.android.lib.core.PageParam;
import cn.wl.android.lib.data.repository.BaseRepository;
import cn.wl.android.lib.miss.BaseMiss;
import cn.wl.android.lib.utils.Gsons;

import com.alipay.sdk.app.PayTask;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import net.cd1369.sjy.android.data.entity.AttractionEntity;
import net.cd1369.sjy.android.data.entity.TokenEntity;
import net.cd1369.sjy.android.data.entity.UserEntity;
import net.cd1369.sjy.android.data.entity.VersionEntity;
import net.cd1369.sjy.android.data.entity.VipEntity;
import net.cd1369.sjy.android.data.entity.WechatPayEntity;
import net.cd1369.sjy.android.data.model.AliPayModel;
import net.cd1369.sjy.android.data.service.UserService;

import okhttp3.RequestBody;

public class UserRepository extends BaseRepository<UserService> {

    public Observable<TokenEntity> obtainPhoneLogin(String call, String code, String rnd) {
        RequestBody body = bodyFromCreator(map -> {
            map.put("call", call);
            map.put("code", code);
            map.put("rnd", rnd);
        });
        return getService().obtainPhoneLogin(body).compose(combine()).compose(rebase());
    }

    public Observable<TokenEntity> obtainWechatLogin(String code) {
        RequestBody body = bodyFromCreator(map -> map.put("code", code));
        return getService().obtainWechatLogin(body).compose(combine()).compose(rebase());
    }

    public Observable<String> obtainSendCode(String call, String type) {
        RequestBody body = bodyFromCreator(map -> {
            map.put("call", call);
            map.put("type", type);
        });
        return getService().obtainSendCode(body).compose(combine()).compose(rebase());
    }

    public Observable<TokenEntity> obtainRefreshUser() {
        return getService().obtainRefreshUser().compose(combine()).compose(rebase());
    }

    public Observable<List<AttractionEntity>> obtainVRFree() {
        return getService().obtainVRFree().compose(combine()).compose(rebase());
    }

    /**
     * The paging fields come from param. A null or empty name or city is left out of the body
     * rather than sent blank, and city is sent under the key "code".
     */
    public Observable<Page<AttractionEntity>> obtainVRPaid(PageParam param, String name, String city) {
        RequestBody body = bodyFromCreator(param, map -> {
            if (!TextUtils.isEmpty(name)) {
                map.put("name", name);
            }
            if (!TextUtils.isEmpty(city)) {
                map.put("code", city);
            }
        });
        return getService().obtainVRPaid(body)
                .compose(combine())
                .compose(rebase());
    }

    public Observable<AliPayModel> apiAliPay(PayTask payTask, String payToken) {
        // just emits at subscribe time, and observeOn moves the flatMap onto an io thread, so
        // payV2 does not run on the subscribing thread.
        return Observable.just(new PayTemp(payToken, payTask)).observeOn(Schedulers.io())
                .flatMap(temp -> {
                    Map<String, String> result = temp.payTask.payV2(temp.payToken, true);
                    Log.e("okhttp", Gsons.getGson().toJson(result));
                    String resultStatus = result.get("resultStatus");
                    // If the map has no resultStatus, switching on null throws
                    // NullPointerException, which RxJava delivers as onError.
                    switch (resultStatus) {
                        // Only status 9000 produces a value: a model of memo, result, an empty
                        // string and the status. Its result is the string obtainCreateAlipayOrder
                        // forwards to the server.
                        case "9000": {
                            // 交易成功.
                            String memo = result.get("memo");
                            String innerResult = result.get("result");
                            return Observable.just(new AliPayModel(memo, innerResult, "", resultStatus));
                        }
                        // Every other status, including unknown ones that reach default, becomes a
                        // BaseMiss with code -1 and a user-facing message, so subscribers see
                        // onError instead of a value.
                        case "8000":
                            return Observable.error(new BaseMiss(-1, "正在处理中，支付结果未知"));// 支付结果确认中.
                        case "4000":
                            return Observable.error(new BaseMiss(-1, "订单支付失败"));// 支付失败.
                        case "5000":
                            return Observable.error(new BaseMiss(-1, "重复请求"));// 重复请求.
                        case "6001":
                            return Observable.error(new BaseMiss(-1, "支付已取消"));// 支付取消.
                        case "6002":
                            return Observable.error(new BaseMiss(-1, "网络连接出错, 请检查您的网络设置后重试"));
                        case "6004":
                            return Observable.error(new BaseMiss(-1, "支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态"));
                        default: {
                            return Observable.error(new BaseMiss(-1, "其它支付错误"));
                        }
                    }
                });
    }

    public Observable<List<VipEntity>> obtainVip() {
        return getService().obtainVip().compose(combine()).compose(rebase());
    }

    public Observable<WechatPayEntity> obtainCreateWechatOrder(int money, String vipId) {
        // money is sent only in debug builds; otherwise the body carries only vipType.
        RequestBody body = bodyFromCreator(map -> {
            if (WLConfig.isDebug()) {
                map.put("money", money);
            }
            map.put("vipType", vipId);
        });
        return getService().obtainCreateWechatOrder(body).compose(combine()).compose(rebase());
    }

    public Observable<UserEntity> obtainGetWechatResult(String result) {
        // The raw result string is sent as the whole body, not wrapped in a map.
        RequestBody body = bodyFromString(result);
        return getService().obtainGetWechatResult(body).compose(combine()).compose(rebase());
    }

    public Observable<UserEntity> obtainCreateAlipayOrder(Activity activity, int money, String vipId) {
        RequestBody body = bodyFromCreator(map -> {
            if (WLConfig.isDebug()) {
                map.put("money", money);
            }
            map.put("vipType", vipId);
        });
        // The PayTask is built from the activity on the calling thread before subscription. payV2
        // later runs on it from the io thread.
        final PayTask payTask = new PayTask(activity);
        return getService().obtainCreateAlipayOrder(body).compose(combine()).compose(rebase())
                .flatMap(result -> apiAliPay(payTask, result)).flatMap(result -> {
                    return obtainGetAlipayResult(result.getResult());
                });
    }

    public Observable<UserEntity> obtainGetAlipayResult(String result) {
        RequestBody body = bodyFromString(result);
        return getService().obtainGetAlipayResult(body).compose(combine()).compose(rebase());
    }

    public Observable<Boolean> obtainDeleteAccount() {
        // Composes success() instead of rebase(), which yields the Boolean this method returns.
        return getService().obtainDeleteAccount().compose(combine()).compose(success());
    }

    public Observable<Boolean> obtainCheckVip() {
        return getService().obtainCheckVip().compose(combine()).compose(rebase());
    }

    public Observable<VersionEntity> obtainCheckUpdate(String code) {
        RequestBody body = bodyFromCreator(map -> {
            map.put("code", code);
            // free is always sent as false, whatever the caller passes.
            map.put("free", false);
        });
        return getService().obtainCheckUpdate(body).compose(combine()).compose(rebase());
    }

    /**
     * Pairs the order token with its PayTask so both travel as the single value emitted by
     * Observable.just.
     */
    private static class PayTemp {
        private final String payToken;
        private final PayTask payTask;

        private PayTemp(String payToken, PayTask payTask) {
            this.payTask = payTask;
            this.payToken = payToken;
        }
    }
}
