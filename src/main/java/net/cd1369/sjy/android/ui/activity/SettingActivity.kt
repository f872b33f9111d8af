/*
 * Shows the settings screen and routes each tapped entry to a document page, the about page or an
 * account-deletion confirmation. Its list holds one entry for every SettingItem value. Logout and
 * a confirmed account deletion end the same way: they reset HttpConfig, clear UserConfig, post a
 * LoginEvent on the event bus and finish this screen. Deletion first calls the remote delete
 * endpoint and does that local cleanup only in its success callback.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wl.android.lib.data.core.HttpConfig
import cn.wl.android.lib.ui.BaseActivity
import cn.wl.android.lib.utils.Toasts

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.event.LoginEvent
import net.cd1369.sjy.android.ui.adapter.SettingToolAdapter
import net.cd1369.sjy.android.ui.dialog.AccountDeleteDialog
import net.cd1369.sjy.android.util.SettingItem
import net.cd1369.sjy.android.util.WebDoc
import net.cd1369.sjy.android.util.doClick

class SettingActivity : BaseActivity() {

    override fun getLayoutResource(): Any = R.layout.activity_setting

    private lateinit var toolAdapter: SettingToolAdapter

    override fun initViewCreated(savedInstanceState: Bundle?) {

        findViewById<View>(R.id.item_top_bar).run {
            findViewById<TextView>(R.id.text_page).text = "更多设置"
        }

        // 我的工具的数据处理
        run {
            // Scrolling is turned off in both directions, so the list cannot scroll by itself.
            findViewById<RecyclerView>(R.id.rv_content).layoutManager = object : LinearLayoutManager(mActivity) {
                override fun canScrollHorizontally(): Boolean = false
                override fun canScrollVertically(): Boolean = false
            }
            toolAdapter = object : SettingToolAdapter() {
                override fun onItemClick(item: SettingItem) {
                    // Items without a branch here fall into the empty else, so tapping them does
                    // nothing.
                    when (item) {
                        SettingItem.UserAgreement -> {
                            WebDocActivity.start(mActivity, WebDoc.SERVICE.code)
                        }
                        SettingItem.PrivacyPolicy -> {
                            WebDocActivity.start(mActivity, WebDoc.PRIVACY.code)
                        }
                        SettingItem.DeleteAccount -> {
                            // Deletion starts only from the confirm callback, so closing the
                            // dialog any other way leaves the account alone.
                            val dialog = AccountDeleteDialog.showDialog(supportFragmentManager, "accountDelete")
                            dialog.setOnConfirm {
                                tryDeleteAccount()
                            }
                        }
                        SettingItem.AboutApp -> {
                            AboutAppActivity.start(mActivity)
                        }
                        else -> {

                        }
                    }
                }
            }
            findViewById<RecyclerView>(R.id.rv_content).adapter = toolAdapter
            // Every SettingItem constant becomes a row, in declaration order, so a new constant
            // shows up even without a click branch.
            val toolData = SettingItem.values().toMutableList()
            toolAdapter.setNewData(toolData)
        }
        findViewById<View>(R.id.item_top_bar).findViewById<ImageView>(R.id.image_back).doClick {
            onBackPressed()
        }
        findViewById<TextView>(R.id.text_logout).doClick {
            tryLogout()
        }
    }
    /**
     * Logout is purely local: no server call is made. The LoginEvent is posted after HttpConfig
     * and UserConfig are cleared, so subscribers already see the logged-out state.
     */
    private fun tryLogout() {
        HttpConfig.reset()
        UserConfig.get().clear()
        eventBus.post(LoginEvent())
        mActivity.finish()
    }
    private fun tryDeleteAccount() {

        showLoadingAlert("正在清楚用户信息...")

        MyApi.user()
            .obtainDeleteAccount()
            .bindDefaultSub {
                // This cleanup runs only once the server call succeeds, and repeats the same steps
                // as tryLogout.
                Toasts.show("注销成功")
                HttpConfig.reset()
                UserConfig.get().clear()
                eventBus.post(LoginEvent())
                mActivity.finish()
            }
    }

    companion object {
        fun start(context: Context?) {
            // A null context throws NullPointerException here. FLAG_ACTIVITY_NEW_TASK lets a
            // non-Activity context start this screen.
            context!!.startActivity(
                Intent(context, SettingActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }
    }
}
