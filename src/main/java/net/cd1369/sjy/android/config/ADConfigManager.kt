/*
 * Loads the ad configuration from the common API and shares one request among subscribers. After
 * autoConfig starts, it polls again every 15 minutes, or every 15 seconds in debug. Each result
 * goes through notifyConfigChange, which saves a changed, non-empty config and initializes the ad
 * SDKs with it.
 */
package net.cd1369.sjy.android.config

import cn.wl.android.lib.config.WLConfig

import com.advance.AdvanceSDK
import com.mercury.sdk.core.config.MercuryAD

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import net.cd1369.sjy.android.data.entity.ADConfig

object ADConfigManager {
    @Volatile
    private var isInitAd: Boolean = false
    /**
     * replay(1) caches the last result, and refCount keeps it for 16 seconds after the last
     * subscriber leaves, so calls close together reuse one request.
     */
    val globalADOb: Observable<ADConfig> by lazy {
        MyApi.common.obtainADConfig()
            .replay(1)
            .refCount(16L, TimeUnit.SECONDS)

    }

    fun onceConfig(): Observable<ADConfig> = globalADOb.onErrorReturn { ADConfig.EMPTY }

    private var mAutoTimer: Disposable? = null
    fun autoConfig() {
        mAutoTimer?.dispose()
        mAutoTimer = Observable.interval(
            15, if (WLConfig.isDebug()) TimeUnit.SECONDS else TimeUnit.MINUTES
        )
            .flatMap { globalADOb.onErrorReturn { ADConfig.EMPTY } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                notifyConfigChange(it)
            }, {

            })
    }

    fun notifyConfigChange(adConfig: ADConfig) {
        val old = DataConfig.get().getADConfig()
        if (adConfig != ADConfig.EMPTY && old != adConfig) {
            //只有config不一样时再执行初始化工作
            DataConfig.get().setADConfig(adConfig)
            tryInitAD(adConfig)
        }
        //尚未执行过初始化
        if (!isInitAd) {
            // Runs when no changed config came first, such as an empty or unchanged result, so the
            // SDK still starts from the stored config.
            tryInitAD(old)
        }
    }

    private fun tryInitAD(adConfig: ADConfig) {
        isInitAd = true
        if (adConfig.isOpenStatus) {
            AdvanceSDK.initSDK(MyApp.getContext(), adConfig.appId, WLConfig.isDebug())
            MercuryAD.needPreLoadMaterial(true)
        }
    }
}
