/*
 * Shows a membership purchase screen with two grids of VIP plans and a list of payment methods.
 * The plans come from the configured VIP list, split by id. Picking a plan in one grid clears the
 * other. Tapping pay runs the checks in isVipAvailable, then creates a WeChat or Alipay order. The
 * Alipay call returns the updated user directly. WeChat only stores a trade number, which is
 * queried later when a WechatPayEvent arrives or the activity restarts. Both paths save the user
 * and post a PaySuccessEvent on success.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wl.android.lib.ui.BaseActivity
import cn.wl.android.lib.utils.Toasts
import kotlinx.android.synthetic.main.activity_vip.*
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.MyApi
import net.cd1369.sjy.android.config.UserConfig
import net.cd1369.sjy.android.data.entity.VipEntity
import net.cd1369.sjy.android.event.PaySuccessEvent
import net.cd1369.sjy.android.event.WechatPayEvent
import net.cd1369.sjy.android.ui.adapter.PayMethodAdapter
import net.cd1369.sjy.android.ui.adapter.VipEnjoyAdapter
import net.cd1369.sjy.android.ui.adapter.VipPriceAdapter
import net.cd1369.sjy.android.ui.dialog.QuitVipDialog
import net.cd1369.sjy.android.util.PayMethod
import net.cd1369.sjy.android.util.Tools
import net.cd1369.sjy.android.util.VipIntroduce
import net.cd1369.sjy.android.util.doClick
import net.cd1369.sjy.android.util.logE
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VipActivity : BaseActivity() {

    /**
     * Holds the chosen plan id, or "-1" when nothing is selected. It starts at "100000", so pay
     * can proceed before any plan is tapped.
     */
    private var selectVip = "100000"
    /**
     * The pay tap acts only when this equals the Wechat or Alipay code; any other value makes the
     * tap do nothing after the checks pass.
     */
    private var selectPay = "0"
    /**
     * Trade number of the WeChat order waiting for a result; empty means none is pending.
     */
    private var orderWechatPay = ""

    private lateinit var enjoyAdapter: VipEnjoyAdapter
    private lateinit var svipAdapter: VipPriceAdapter
    private lateinit var vipAdapter: VipPriceAdapter
    private lateinit var payAdapter: PayMethodAdapter

    private var svipList: MutableList<VipEntity> = mutableListOf()
    private var nvipList: MutableList<VipEntity> = mutableListOf()

    override fun getLayoutResource(): Any = R.layout.activity_vip

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)

        // Only entries with id "100000" go to the first grid; every other entry goes to the
        // second, so each plan appears exactly once.
        svipList = DataConfig.get().getVipList().filter { it.id == "100000" }.toMutableList()
        nvipList = DataConfig.get().getVipList().filter { it.id != "100000" }.toMutableList()
    }

    override fun initViewCreated(savedInstanceState: Bundle?) {
        // Registering here lets the WechatPayEvent handler below receive events.
        eventBus.register(this)

        item_top_bar.findViewById<TextView>(R.id.text_page).text = "会员中心"

        // A single horizontal row; vertical scrolling is turned off.
        rv_enjoy.layoutManager = object : LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false) {
            override fun canScrollVertically() = false
        }
        enjoyAdapter = VipEnjoyAdapter()
        rv_enjoy.adapter = enjoyAdapter
        enjoyAdapter.setNewData(VipIntroduce.values().toMutableList())

        // Scrolling is turned off in both directions, so the grid never scrolls on its own.
        rv_svip.layoutManager = object : GridLayoutManager(mActivity, 3) {
            override fun canScrollVertically() = false
            override fun canScrollHorizontally() = false
        }
        svipAdapter = object : VipPriceAdapter() {
            // Clearing the other grid first keeps at most one plan selected across both grids.
            // Deselecting stores "-1", which the pay check then rejects.
            override fun onItemClick(item: VipEntity, select: Boolean) {
                vipAdapter.onClear()
                selectVip = when (select) {
                    true -> item.id
                    else -> "-1"
                }
            }
        }
        rv_svip.adapter = svipAdapter
        svipAdapter.setNewData(svipList)

        rv_vip.layoutManager = object : GridLayoutManager(mActivity, 3) {
            override fun canScrollVertically() = false
            override fun canScrollHorizontally() = false
        }
        vipAdapter = object : VipPriceAdapter() {
            override fun onItemClick(item: VipEntity, select: Boolean) {
                svipAdapter.onClear()
                selectVip = when (select) {
                    true -> item.id
                    else -> "-1"
                }
            }
        }
        rv_vip.adapter = vipAdapter
        vipAdapter.setNewData(nvipList)

        rv_pay.layoutManager = object : LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically() = false
            override fun canScrollHorizontally() = false
        }
        payAdapter = object : PayMethodAdapter() {
            override fun onItemClick(item: PayMethod) {
                selectPay = item.code
            }
        }
        rv_pay.adapter = payAdapter
        payAdapter.setNewData(PayMethod.values().toMutableList())

        item_top_bar.findViewById<ImageView>(R.id.image_back).doClick { onBackPressed() }
        // The order is only created after isVipAvailable passes; the payment method is checked
        // after that.
        text_pay.doClick {
            if (isVipAvailable()) when (selectPay) {
                PayMethod.Wechat.code -> tryCreateWechatPay()
                PayMethod.Alipay.code -> tryCreateAliPay()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: no plan chosen, then not
     * logged in (which also opens the login screen), then the user already being SVIP.
     */
    private fun isVipAvailable(): Boolean {
        if ("-1" == selectVip) {
            Toasts.show("请选择一种VIP")
            return false
        }
        if (!UserConfig.get().getLoginStatus()) {
            Toasts.show("请先登录")
            LoginActivity.start(mActivity)
            return false
        }
        if (UserConfig.get().getUser().isSVip()) {
            Toasts.show("您已经是永久会员")
            return false
        }
        return true
    }

    private fun tryCreateWechatPay() {
        showLoadingAlert("尝试创建微信订单...")
        // The trade number is stored before WeChat is launched, so the later result query knows
        // which order to ask about.
        MyApi.user().obtainCreateWechatOrder(2, selectVip).bindDefaultSub {
            orderWechatPay = it.outTradeNo
            Tools.startWechatPay(mActivity, it)
        }
    }

    private fun getWechatPayResult() {
        // Empty means no WeChat order was created, so nothing is queried. The number is cleared
        // once the payment is confirmed; until then each later restart queries again.
        if (orderWechatPay.isNotEmpty()) {
            orderWechatPay.logE(prefix = "尝试获取微信支付结果,微信商户订单号")
            showLoadingAlert("正在查询支付结果...")
            MyApi.user().obtainGetWechatResult(orderWechatPay).bindDefaultSub {
                orderWechatPay = ""
                Toasts.show("支付成功")
                UserConfig.get().setUser(it)
                eventBus.post(PaySuccessEvent())
            }
        }
    }

    private fun tryCreateAliPay() {
        showLoadingAlert("尝试创建支付宝订单...")
        // The activity is passed in with the plan. The success value is the updated user itself,
        // so no separate result query follows.
        MyApi.user().obtainCreateAlipayOrder(mActivity, 2, selectVip).bindDefaultSub {
            Toasts.show("支付成功")
            UserConfig.get().setUser(it)
            eventBus.post(PaySuccessEvent())
        }
    }

    /**
     * Returning from the WeChat app restarts this activity, so the result is queried even if no
     * WechatPayEvent arrives.
     */
    override fun onRestart() {
        super.onRestart()
        getWechatPayResult()
    }

    override fun onBackPressed() {
        // Back does not leave right away. Confirming only dismisses the dialog and stays; the
        // dialog's close button leaves the activity.
        QuitVipDialog.showDialog(supportFragmentManager, "quitVip").apply {
            setOnConfirm {
                dialog?.dismiss()
            }
            setOnDismiss { super@VipActivity.onBackPressed() }
        }
    }

    /**
     * Delivered on the main thread. The prepay id is only logged; the query uses the stored trade
     * number. This handler and onRestart may both query, but the first success clears the number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBus(event: WechatPayEvent) {
        event.prepayId.logE(prefix = "微信支付回调,预支付订单号")
        getWechatPayResult()
    }

    companion object {
        /**
         * NEW_TASK lets a non-activity context start this screen. A null context throws at the
         * startActivity call.
         */
        fun start(context: Context?) {
            val intent = Intent(context, VipActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context!!.startActivity(intent)
        }
    }
}
