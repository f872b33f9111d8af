/*
 * Builds one Retrofit service per repository from the interface given as the subclass's type
 * argument, over an OkHttp client that adds the saved token to requests. Calls made on getService
 * are shaped by rebase or success, which turn the server envelope into a payload or a BaseMiss
 * error, and by combine, which runs them on io and answers on main. The bodyFromCreator helpers
 * send a map the caller fills as a JSON body.
 */
package cn.wl.android.lib.data.repository;

import android.text.TextUtils;

import cn.wl.android.lib.core.IDataSource;
import cn.wl.android.lib.core.PageParam;
import cn.wl.android.lib.core.WLData;
import cn.wl.android.lib.data.core.HttpConfig;
import cn.wl.android.lib.miss.BaseMiss;
import cn.wl.android.lib.miss.LoginMiss;
import cn.wl.android.lib.utils.Gsons;
import cn.wl.android.lib.utils.Times;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A repository over the Retrofit service S of the subclass's generic superclass.
 */
public abstract class BaseRepository<S> {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final S service;

    @SuppressWarnings("unchecked")
    protected BaseRepository() {
        // Needs the direct superclass to carry the service type, as in extends
        // BaseRepository<SomeApi>; a subclass whose superclass has no type arguments throws
        // ClassCastException here.
        Class<S> type = (Class<S>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // Read on each request, so a token saved after this repository was built is still
            // sent; an empty token adds no header.
            String token = HttpConfig.getToken();
            if (!TextUtils.isEmpty(token)) {
                request = request.newBuilder().header(HttpConfig.HEADER_TOKEN, token).build();
            }
            return chain.proceed(request);
        }).build();
        // The base URL is read once here, so a later change of the property only reaches
        // repositories built afterwards.
        service = new Retrofit.Builder()
                .baseUrl(HttpConfig.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gsons.getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(type);
    }

    protected S getService() {
        return service;
    }

    /**
     * The request runs on an io thread and answers on the main thread.
     */
    protected <T> ObservableTransformer<T, T> combine() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The payload of a successful answer; anything else ends in a BaseMiss with the server's code
     * and message, and a login-gone answer also posts a LoginMiss.
     */
    protected <T> ObservableTransformer<IDataSource<T>, T> rebase() {
        return upstream -> upstream.flatMap(source -> {
            // The code is checked before the data, so a failed answer errors with its own code
            // even when its data is null; a successful answer with null data still errors, as an
            // RxJava stream cannot carry null.
            BaseMiss miss = check(source);
            if (miss != null) {
                return Observable.error(miss);
            }
            if (source.getData() == null) {
                return Observable.error(new BaseMiss(source.getCode(), source.getMsg()));
            }
            return Observable.just(source.getData());
        });
    }

    /**
     * True for a successful answer, whatever its payload.
     */
    protected ObservableTransformer<IDataSource<?>, Boolean> success() {
        return upstream -> upstream.flatMap(source -> {
            BaseMiss miss = check(source);
            // Unlike rebase, a successful answer with null data still gives true.
            return miss == null ? Observable.just(true) : Observable.error(miss);
        });
    }

    /**
     * Returns null on success. The server time is synced first for every answer; a 401 builds a
     * LoginMiss, posts it on the default EventBus and returns it so the stream fails with it too.
     */
    private static BaseMiss check(IDataSource<?> source) {
        Times.syncServerTime(source.getTime());
        if (source.isSuccess()) {
            return null;
        }
        if (source.getCode() == WLData.CODE_LOGIN_GONE) {
            LoginMiss miss = new LoginMiss(source.getCode(), source.getMsg());
            EventBus.getDefault().post(miss);
            return miss;
        }
        return new BaseMiss(source.getCode(), source.getMsg());
    }

    protected RequestBody bodyFromCreator(Creator creator) {
        Map<String, Object> map = new HashMap<>();
        creator.create(map);
        return RequestBody.create(JSON, Gsons.getGson().toJson(map));
    }

    protected RequestBody bodyFromCreator(PageParam param, Creator creator) {
        return bodyFromCreator(map -> {
            // page and size go in before creator runs, so a creator may overwrite them; page 2
            // with size 10 sends {"page":2,"size":10} plus the creator's keys.
            map.put("page", param.getPage());
            map.put("size", param.getSize());
            creator.create(map);
        });
    }

    protected RequestBody bodyFromString(String content) {
        return RequestBody.create(JSON, content);
    }

    public interface Creator {
        void create(Map<String, Object> map);
    }
}
