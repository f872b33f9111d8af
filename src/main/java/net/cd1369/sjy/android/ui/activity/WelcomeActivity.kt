/*
 * Shows a first-launch consent screen: a notice with tappable links to the user agreement and
 * privacy policy, three rows describing data uses, a check box, and agree and exit buttons.
 * Tapping a link opens WebDocActivity with a WebDoc code. The check box's selected state gates
 * doClickAgree, which may request storage and location permissions before gotoApp runs
 * initialization, clears the first-use flag and opens StartActivity. The activity stays on the
 * EventBus from onCreate to onDestroy and closes itself when an ADFinishEvent arrives.
 */
package net.cd1369.sjy.android.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import cn.wl.android.lib.utils.GlideApp
import cn.wl.android.lib.utils.SpanUtils
import cn.wl.android.lib.utils.Toasts

import com.blankj.utilcode.util.ColorUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.config.DataConfig
import net.cd1369.sjy.android.config.MyApp
import net.cd1369.sjy.android.event.ADFinishEvent
import net.cd1369.sjy.android.util.doClick
import net.cd1369.sjy.android.util.WebDoc
import net.cd1369.sjy.android.util.WelcomeItem

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 欢迎页面
 */
class WelcomeActivity : AppCompatActivity() {

    companion object {
        /**
         * Storage and location permissions, spread into a single RxPermissions request when the
         * user agrees.
         */
        private val permissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )

        fun start(context: Context?) {
            val intent = Intent(context, WelcomeActivity::class.java)
            // NEW_TASK lets a caller that is not an Activity, such as the application context,
            // start this screen.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context!!.startActivity(intent)
        }

    }

    /**
     * Created on first access, which happens only in doClickAgree after the box is checked and
     * agree is tapped.
     */
    private val rxPermission by lazy { RxPermissions(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        // Registered before any UI setup; onFinishEvent can then close this screen while later
        // screens run.
        EventBus.getDefault().register(this)

        // 隐私政策
        findViewById<TextView>(R.id.text_content).movementMethod = LinkMovementMethod.getInstance()
        // Each setForegroundColor and setClickSpan applies to the segment appended just before it,
        // so only the two bracketed titles are blue and clickable.
        findViewById<TextView>(R.id.text_content).text = SpanUtils.getBuilder("尊敬的用户，为了给您提供更好的服务，我们将会使用您的个人信息。在您使用本应用之前，请仔细阅读并同意")
                .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                .append("《用户协议》")
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue))
                .setClickSpan(object : ClickableSpan() {
                    // Not calling super skips ClickableSpan's default link styling, so the title
                    // keeps the blue from setForegroundColor and shows no underline or highlight.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.bgColor = ColorUtils.getColor(R.color.transparent)
                        ds.linkColor = ColorUtils.getColor(R.color.transparent)
                    }

                    override fun onClick(widget: View) {
                        // The SERVICE code selects the user agreement document; the second span
                        // below passes PRIVACY for the policy.
                        WebDocActivity.start(this@WelcomeActivity, WebDoc.SERVICE.code)
                    }

                })
                .append("和")
                .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                .append("《隐私政策》")
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue))
                .setClickSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.bgColor = ColorUtils.getColor(R.color.transparent)
                        ds.linkColor = ColorUtils.getColor(R.color.transparent)
                    }

                    override fun onClick(widget: View) {
                        WebDocActivity.start(this@WelcomeActivity, WebDoc.PRIVACY.code)
                    }

                })
                .append("，若选择不同意，将无法使用我们的产品和服务。我们非常重视您的个人信息和隐私保护，并将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。")
                .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                .create()

        // The three rows reuse one layout with the same child ids, so each lookup is scoped to its
        // row's id first.
        GlideApp.display(WelcomeItem.DeviceId.icon, findViewById<View>(R.id.item_device).findViewById<ImageView>(R.id.image_icon))
        GlideApp.display(WelcomeItem.Location.icon, findViewById<View>(R.id.item_location).findViewById<ImageView>(R.id.image_icon))
        GlideApp.display(WelcomeItem.Storage.icon, findViewById<View>(R.id.item_storage).findViewById<ImageView>(R.id.image_icon))

        findViewById<View>(R.id.item_device).findViewById<TextView>(R.id.text_name).text = WelcomeItem.DeviceId.typeName
        findViewById<View>(R.id.item_location).findViewById<TextView>(R.id.text_name).text = WelcomeItem.Location.typeName
        findViewById<View>(R.id.item_storage).findViewById<TextView>(R.id.text_name).text = WelcomeItem.Storage.typeName

        findViewById<View>(R.id.item_device).findViewById<TextView>(R.id.text_info).text = WelcomeItem.DeviceId.info
        findViewById<View>(R.id.item_location).findViewById<TextView>(R.id.text_info).text = WelcomeItem.Location.info
        findViewById<View>(R.id.item_storage).findViewById<TextView>(R.id.text_info).text = WelcomeItem.Storage.info

        // 勾选同意协议
        findViewById<TextView>(R.id.text_check).movementMethod = LinkMovementMethod.getInstance()
        // Same span pattern as the notice above, a shorter label beside the check box, which has
        // its own links.
        findViewById<TextView>(R.id.text_check).text = SpanUtils.getBuilder("我已阅读并同意")
                .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                .append("《用户协议》")
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue))
                .setClickSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.bgColor = ColorUtils.getColor(R.color.transparent)
                        ds.linkColor = ColorUtils.getColor(R.color.transparent)
                    }

                    override fun onClick(widget: View) {
                        WebDocActivity.start(this@WelcomeActivity, WebDoc.SERVICE.code)
                    }

                })
                .append("和")
                .setForegroundColor(ColorUtils.getColor(R.color.colorWhite))
                .append("《隐私政策》")
                .setForegroundColor(ColorUtils.getColor(R.color.colorBlue))
                .setClickSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                        ds.bgColor = ColorUtils.getColor(R.color.transparent)
                        ds.linkColor = ColorUtils.getColor(R.color.transparent)
                    }

                    override fun onClick(widget: View) {
                        WebDocActivity.start(this@WelcomeActivity, WebDoc.PRIVACY.code)
                    }

                })
                .create()

        findViewById<ImageView>(R.id.image_check).doClick {
            // The selected flag is the only record of consent; doClickAgree reads it and nothing
            // here stores it.
            it.isSelected = !it.isSelected
        }

        findViewById<TextView>(R.id.text_agree).doClick {
            // true asks for the permissions before entering the app.
            doClickAgree(true)
        }

        findViewById<TextView>(R.id.text_exit).doClick {
            // false enters the app directly once consent is checked, with no permission request.
            doClickAgree(false)
        }
    }

    /**
     * Without the check box selected, both buttons only show a toast. With it selected, the result
     * depends on needRequest: true waits for the permission dialog, false calls gotoApp at once.
     */
    private fun doClickAgree(needRequest: Boolean) {
        if (findViewById<ImageView>(R.id.image_check).isSelected) {
            if (needRequest) {
                // 无论授权结果如何都进入应用
                rxPermission.request(*permissions).subscribe {
                    gotoApp()
                }
            } else {
                gotoApp()
            }
        } else {
            Toasts.show("请先阅读并同意《用户协议》和《隐私政策》")
        }
    }

    private fun gotoApp() {
        // Initialization runs only after consent, and before the first-use flag is cleared and the
        // next screen opens.
        MyApp.context.initThree()
        DataConfig.get().setFirstUse(false)
        // This screen is not finished here; it stays in the back stack until an ADFinishEvent
        // reaches onFinishEvent.
        StartActivity.start(this)
    }

    override fun onDestroy() {
        // Any exception from unregistering is swallowed so that super.onDestroy always runs.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishEvent(event: ADFinishEvent) {
        finish()
    }

}
