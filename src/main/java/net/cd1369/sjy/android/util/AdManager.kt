/*
 * Shows an interstitial ad at most once per interval and only one at a time. loadInterstitial
 * checks the enable flags and the ad ID, then whether an ad is already active, then the time
 * elapsed since mTimeStart. It creates an AdvanceInterstitial, stores it in baseAD and starts
 * loading. The listener shows the ad when it is ready; on failure or close it destroys the ad,
 * clears baseAD and restarts the timer.
 */
package net.cd1369.sjy.android.util

import android.app.Activity

import cn.wl.android.lib.config.WLConfig
import cn.wl.android.lib.ui.BaseCommonActivity
import cn.wl.android.lib.utils.Times

import com.advance.AdvanceInterstitial
import com.advance.AdvanceInterstitialListener
import com.advance.model.AdvanceError

import java.util.concurrent.atomic.AtomicLong

import kotlin.math.abs

import net.cd1369.sjy.android.config.DataConfig

object AdManager {

    /**
     * Starts false, so loadInterstitial does nothing but reset the timer until something sets it
     * true, for example the destroy callback in ignoreAD.
     */
    var isShowAd = false
    /**
     * Non-null while an ad is loading or showing, which blocks a second ad until onAdFailed or
     * onAdClose clears it.
     */
    var baseAD: AdvanceInterstitial? = null

    //广告上次显示时间
    val mTimeStart: AtomicLong by lazy { AtomicLong(Times.current()) }
    //广告间隔
    private val AD_SHOW_TIME by lazy { if (WLConfig.isDebug()) 20000L else 2 * 60000L }

    /**
     * Turns ads off while the given activity lives and turns them on when it is destroyed, even if
     * they were off before.
     */
    fun ignoreAD(activity: BaseCommonActivity) {
        isShowAd = false
        activity.doOnDestroy { isShowAd = true }
    }

    /**
     * 插屏广告
     */
    internal fun loadInterstitial(context: Activity) {
        val plaqueId = DataConfig.get().adConfig.plaqueId
        // Every skipped call also resets the timer, so the interval is counted from the last
        // attempt.
        if (!isShowAd || !DataConfig.get().isOpenAds || plaqueId.isNullOrEmpty()) {
            mTimeStart.set(Times.current())
            return
        }
        if (baseAD != null) {
            mTimeStart.set(Times.current())
            return
        }
        // In release builds the interval is 120000 ms. A call 130000 ms after the last reset loads
        // an ad. A call at 90000 ms does nothing and does not reset the timer.
        if (abs(Times.current() - mTimeStart.get()) > AD_SHOW_TIME) {

            val interstitial = AdvanceInterstitial(context, plaqueId)
            interstitial.apply {
                setAdListener(object : AdvanceInterstitialListener {
                    override fun onAdFailed(error: AdvanceError?) {
                        "onAdFailed".logE(tag = "InterstitialAd")
                        interstitial.destroy()
                        mTimeStart.set(Times.current())
                        baseAD = null
                    }

                    override fun onSdkSelected(sdk: String?) {
                        "onSdkSelected".logE(tag = "InterstitialAd")
                    }

                    override fun onAdShow() {
                        "onAdShow".logE(tag = "InterstitialAd")
                    }

                    override fun onAdClicked() {
                        "onAdClicked".logE(tag = "InterstitialAd")
                    }

                    override fun onAdClose() {
                        "onAdClose".logE(tag = "InterstitialAd")
                        interstitial.destroy()
                        mTimeStart.set(Times.current())
                        baseAD = null
                    }

                    override fun onAdReady() {
                        "onAdReady".logE(tag = "InterstitialAd")
                        interstitial.show()
                    }
                })
                // Set before loading starts, so calls made while the ad loads return early.
                baseAD = this
                loadStrategy()
            }
            mTimeStart.set(Times.current())
        }
    }
}
