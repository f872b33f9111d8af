/*
 * Decides where the app goes at launch. A first-time user goes to WelcomeActivity. Anyone else
 * waits for the ad config, capped at four seconds, plus a user refresh if logged in, and then
 * tryGotoApp calls initThree on the application context and opens SplashActivity. Failed fetches
 * fall back instead of blocking launch: the config becomes ADConfig.EMPTY, and the refresh returns
 * the stored token and user. This activity stays open under the splash and finishes only when an
 * ADFinishEvent arrives on the EventBus.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import cn.wl.android.lib.data.core.HttpConfig

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.ADConfigManager
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.MyApp
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.ADConfig
import net.cd1369.sjy.android.data.entity.TokenEntity
import net.cd1369.sjy.android.event.ADFinishEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StartActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // Registration happens before the firstUse check, so the path that finishes at once also
        // registers; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        if (DataConfig.get().firstUse) {
            WelcomeActivity.start(this)
            finish()
        } else {
            doSecondUse()
        }
    }
    private fun doSecondUse() {
        if (UserConfig.get().loginStatus) {
            checkAdsOpen()
                .flatMap {
                    loadUserInfo()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // On the fallback path these calls write back the token and user that were
                        // already stored.
                        HttpConfig.saveToken(it.authorization)
                        UserConfig.get().setUser(it.userInfo)
                        tryGotoApp()
                    },
                    {
                        tryGotoApp()
                    }
                )
        } else {
            checkAdsOpen()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    tryGotoApp()
                }, {
                    tryGotoApp()
                })
        }
    }
    private fun loadUserInfo(): Observable<TokenEntity> {
        return MyApi.user()
            .obtainRefreshUser()
            .onErrorReturn {
                TokenEntity(
                    HttpConfig.getToken(),
                    UserConfig.get().user
                )
            }
    }
    // 广告检测
    private fun checkAdsOpen(): Observable<Boolean> {
        // A fetch that fails or takes longer than four seconds becomes ADConfig.EMPTY, which is
        // still passed to notifyConfigChange before its open status is read.
        return ADConfigManager.onceConfig()
            .timeout(4L, TimeUnit.SECONDS)
            .onErrorReturn { ADConfig.EMPTY }
            .map { config->
                ADConfigManager.notifyConfigChange(config)
                config.isOpenStatus
            }
    }
    private fun tryGotoApp() {
        MyApp.getContext().initThree()
        SplashActivity.start(this)
    }
    override fun onDestroy() {
        try {
            // Unregistering is wrapped in try so that an exception there cannot stop
            // super.onDestroy from running.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishEvent(event: ADFinishEvent) {
        finish()

    }
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StartActivity::class.java))
        }
    }
}
