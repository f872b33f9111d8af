/*
 * Shows a launch ad when DataConfig has ads switched on and a splash id is set; otherwise it moves
 * on to the home screen after timerDelay. The activity is the ad's listener. Failure, skip and
 * timeout all call jumpHome, which starts HomeActivity and finishes this screen, while the other
 * callbacks only log. Back presses are ignored, so one of those routes is the only way out.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import cn.wl.android.lib.ui.BaseActivity

import com.advance.AdvanceSplash
import com.advance.AdvanceSplashListener
import com.advance.model.AdvanceError

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.util.logE

class SplashActivity : BaseActivity(), AdvanceSplashListener {

    override fun getLayoutResource(): Any = R.layout.activity_splash

    private var advanceSplash: AdvanceSplash? = null

    override fun initViewCreated(savedInstanceState: Bundle?) {
        val splashId = DataConfig.get().adConfig.splashId
        // Both conditions must hold: a null or empty splash id skips the ad even when ads are on.
        if (DataConfig.get().isOpenAds && !splashId.isNullOrEmpty()) {
            advanceSplash = AdvanceSplash(
                this,
                splashId,
                findViewById(R.id.fl_ad),
                null
            )
            advanceSplash?.apply {
                setAdListener(this@SplashActivity)
                loadStrategy()
            }
        } else {
            // Without an ad, the jump is still deferred through timerDelay rather than made
            // directly inside initViewCreated.
            timerDelay(16) {
                jumpHome()
            }
        }
    }

    override fun onAdFailed(error: AdvanceError?) {
        "onAdFailed".logE(tag = "LaunchAd")
        jumpHome()
    }

    override fun onSdkSelected(sdkTag: String?) {
        "onSdkSelected".logE(tag = "LaunchAd")
    }

    override fun onAdShow() {
        "onAdShow".logE(tag = "LaunchAd")
    }

    override fun onAdClicked() {
        "onAdClicked".logE(tag = "LaunchAd")
    }

    override fun onAdSkip() {
        "onAdSkip".logE(tag = "LaunchAd")
        jumpHome()
    }

    override fun onAdTimeOver() {
        "onAdTimeOver".logE(tag = "LaunchAd")
        jumpHome()
    }

    override fun onAdLoaded() {
        "onAdLoaded".logE(tag = "LaunchAd")
    }

    private fun jumpHome() {
        HomeActivity.start(this)
        finish()
    }

    // 禁止用户操作
    override fun onBackPressed() {

    }

    companion object {
        fun start(context: Context?) {
            // A null context throws NullPointerException here.
            context!!.startActivity(
                Intent(context, SplashActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }
    }
}
