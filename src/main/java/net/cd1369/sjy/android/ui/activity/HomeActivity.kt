/*
 * Hosts the app's three main tabs in a ViewPager2 driven by custom bottom items instead of
 * swiping. beforeCreateView fills the fragments list that HomeFragmentAdapter reads, so it must
 * run before initViewCreated sets the adapter. initViewCreated also registers for LoginMiss
 * events, checks for an update, enables ads and starts a repeating interstitial attempt. onResume
 * posts ADFinishEvent once, and back needs two presses to exit.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import cn.wl.android.lib.data.core.HttpConfig
import cn.wl.android.lib.miss.LoginMiss
import cn.wl.android.lib.ui.BaseActivity
import cn.wl.android.lib.utils.Toasts

import com.blankj.utilcode.util.AppUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_home.*

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.ADFinishEvent
import net.cd1369.sjy.android.ui.dialog.CheckUpdateDialog
import net.cd1369.sjy.android.ui.fragment.HomeFragment
import net.cd1369.sjy.android.ui.fragment.MineFragment
import net.cd1369.sjy.android.ui.fragment.VRFragment
import net.cd1369.sjy.android.util.AdManager
import net.cd1369.sjy.android.util.BottomItem
import net.cd1369.sjy.android.util.DownloadHelper
import net.cd1369.sjy.android.util.doClick
import net.cd1369.sjy.android.util.fullDownloadUrl

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {

    companion object {
        fun start(context: Context?) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The parameter is nullable, but the !! throws a NullPointerException when it is null.
            context!!.startActivity(intent)
        }
    }

    /**
     * Internal so HomeFragmentAdapter can read it; list order is page order: 0 home, 1 VR, 2 mine,
     * matching the bottom items.
     */
    internal val fragments = mutableListOf<Fragment>()

    override fun getLayoutResource(): Any = R.layout.activity_home

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
        fragments.add(HomeFragment.createFragment())
        fragments.add(VRFragment.createFragment())
        fragments.add(MineFragment.createFragment())
    }

    /**
     * Set by the first back press and cleared after timerDelay(1500); a second press while it is
     * true exits.
     */
    private var isCanFinish = false
    override fun initViewCreated(savedInstanceState: Bundle?) {
        // The LoginMiss handler is where this class unregisters.
        eventBus.register(this)
        checkUpdate()
        AdManager.isShowAd = true

        item_home.findViewById<ImageView>(R.id.image_icon).setImageResource(BottomItem.Home.icon)
        item_vr.findViewById<ImageView>(R.id.image_icon).setImageResource(BottomItem.VR.icon)
        item_mine.findViewById<ImageView>(R.id.image_icon).setImageResource(BottomItem.Mine.icon)

        item_home.findViewById<TextView>(R.id.text_icon).text = BottomItem.Home.typeName
        item_vr.findViewById<TextView>(R.id.text_icon).text = BottomItem.VR.typeName
        item_mine.findViewById<TextView>(R.id.text_icon).text = BottomItem.Mine.typeName

        // Matches currentItem 0, because onPageSelected may not run for the initial page.
        item_home.isSelected = true

        view_pager.adapter = HomeFragmentAdapter(this)
        view_pager.currentItem = 0
        // With three pages, a limit of 3 keeps every tab's fragment alive while others are shown.
        view_pager.offscreenPageLimit = 3
        // Swiping is off, so pages change only through the bottom item clicks.
        view_pager.isUserInputEnabled = false
        view_pager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Exactly one bottom item is selected, derived from the page index.
                item_home.isSelected = position == 0
                item_vr.isSelected = position == 1
                item_mine.isSelected = position == 2
            }
        })

        item_home.doClick {
            // false switches pages without the smooth scroll animation.
            view_pager.setCurrentItem(0, false)
        }
        item_vr.doClick {
            view_pager.setCurrentItem(1, false)
        }
        item_mine.doClick {
            view_pager.setCurrentItem(2, false)
        }
        timerAd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: LoginMiss) {
        try {
            HttpConfig.reset()
            UserConfig.get().clear()
            LoginActivity.start(mActivity)
            eventBus.unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Offers an interstitial every few seconds; AdManager decides whether one loads.
     */
    fun timerAd() {
        // interval waits one full period, so the first attempt comes 5 s after start and then
        // every 5 s on the main thread.
        Observable.interval(5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .compose(bindDestroy())
            .subscribe { AdManager.loadInterstitial(this) }
    }


    private fun checkUpdate() {
        // The error callback is empty, so a failed check shows nothing.
        bindDefaultSub(
            MyApi.user().obtainCheckUpdate(AppUtils.getAppVersionCode().toString()),
            { }
        ) {
            val dialog =
                CheckUpdateDialog.showDialog(supportFragmentManager, "checkUpdate", !it.force, it.vName)
            dialog.setOnCancelClick {
                dialog.dismiss()
            }
            dialog.setOnConfirmClick {
                // Starts a download of the full URL built from path, named by vName, and switches
                // the dialog to its download state.
                DownloadHelper.requestDownload(it.path.fullDownloadUrl(), it.vName.toString())
                dialog.downStartStatus()
            }
        }
    }

    private var isPostFinish = false
    override fun onResume() {
        super.onResume()
        // Guarded by isPostFinish, so ADFinishEvent is posted only on the first resume of this
        // instance.
        if (isPostFinish.not()) {
            isPostFinish = true
            EventBus.getDefault().post(ADFinishEvent())
        }
    }


    override fun onBackPressed() {
        if (isCanFinish) {
            super.onBackPressed()
        } else {
            isCanFinish = true
            Toasts.show("再按一次退出APP")
            timerDelay(1500) {
                isCanFinish = false
            }
        }
    }
}
