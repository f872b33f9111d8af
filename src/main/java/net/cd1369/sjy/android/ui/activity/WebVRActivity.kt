/*
 * Hosts a page in a WebView and routes its link taps: dial links open the dialer, links with the
 * VR prefix stay in this view, links with the store prefix are dropped, and all others open in
 * WebInnerActivity. Unless the page was opened with isPay, a 40-second Rx timer shows a VIP
 * payment dialog, and dismissing it starts the timer again. If the activity is not resumed when
 * the dialog is due, isMissDialog is set and onStart shows it later. dispatchTouchEvent watches
 * each gesture for a still press; on a long press, postLongClick scans the page snapshot for a QR
 * code and saves a cropped image.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import cn.wl.android.lib.ui.BaseActivity
import cn.wl.android.lib.utils.DirHelper
import cn.wl.android.lib.utils.IntentHelper
import cn.wl.android.lib.utils.Times
import cn.wl.android.lib.utils.Toasts

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_web.*

import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.ui.dialog.PayVipDialog
import net.cd1369.sjy.android.util.AudioHelper
import net.cd1369.sjy.android.util.VipHelper
import net.cd1369.sjy.android.util.doClick
import net.evnero.qr.lib.ZxingManager

class WebVRActivity : BaseActivity() {
    override fun getLayoutResource() = R.layout.activity_web

    private val movePx = ConvertUtils.dp2px(8f)
    private val mMoveLock = AtomicBoolean()
    private val mMoveTime = AtomicLong()
    private val mPoint = Point()

    private lateinit var title: String
    private lateinit var url: String
    private var isPay = false

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
        // Both extras are forced with !!, so opening this activity without title or url throws
        // here; start always supplies both.
        title = intent.getStringExtra("title")!!
        url = intent.getStringExtra("url")!!
        isPay = intent.getBooleanExtra("isPay", false)
    }

    override fun initViewCreated(savedInstanceState: Bundle?) {
        // doTimer reads isPay, so it must run after beforeCreateView has set it.
        doTimer()

        item_top_bar.findViewById<TextView>(R.id.text_page).text = title
        web_view.loadUrl(url)

        web_view.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true) //支持缩放
            builtInZoomControls = true //启用内置缩放装置

            displayZoomControls = false //隐藏原生的缩放控件
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        web_view.webViewClient = object : WebViewClient() {
            // Returning true in every branch means the WebView never navigates by itself; each
            // branch decides what happens to the link.
            override fun shouldOverrideUrlLoading(view: WebView?, uri: String): Boolean {
                Log.e("shouldOverrideUrlLoading", uri)

                if (uri.startsWith("tel://")) {
                    val phoneNumber = uri.replace("tel://", "")
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber))
                    startActivity(intent)
                    return true
                }

                if (uri.startsWith(VR_PATH)) {
                    // VR
                    view?.loadUrl(uri)
                } else if (uri.startsWith(YYB_PATH)) {
                    // APP store links are swallowed
                } else {
                    // Any other link opens a separate screen and reuses this page's title, not the
                    // linked page's.
                    WebInnerActivity.start(mActivity, title, uri)
                }
                return true
            }
        }

        item_top_bar.findViewById<ImageView>(R.id.image_back).doClick {
            onBackPressed()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touch coordinates are truncated to whole pixels before the movePx comparison.
        val point = Point()
        point.x = ev.x.toInt()
        point.y = ev.y.toInt()

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Each new gesture resets the lock and records its start time and point, so only
                // one long press can fire per gesture.
                mMoveLock.set(false)
                mMoveTime.set(Times.current())

                mPoint.set(point.x, point.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (!mMoveLock.get()) {
                    // The lock is set once the finger has moved more than movePx on either
                    // axis. Otherwise, 1500 ms after the down event, the long click fires once per
                    // gesture. It is checked only on move events, so a finger that sends no moves
                    // never triggers it.
                    if (abs(mPoint.x - point.x) > movePx || abs(mPoint.y - point.y) > movePx) {
                        mMoveLock.set(true)
                    } else if (abs(mMoveTime.get() - Times.current()) > 1500) {
                        mMoveLock.set(true)

                        postLongClick()
                    }
                }
            }
        }

        // The event is always passed on, so long-press detection never consumes touches the
        // WebView needs.
        return super.dispatchTouchEvent(ev)
    }

    private fun postLongClick() {
        // The snapshot is of what the WebView shows now, so a QR code scrolled out of view is not
        // found.
        val bitmap = ImageUtils.view2Bitmap(web_view)

        val result = ZxingManager.getResult(bitmap)
        if (result != null && !TextUtils.isEmpty(result.text)) {

            val text = result.text
            // When no code is found, or its text does not start with "http", nothing is saved and
            // no message is shown.
            if (text.startsWith("http")) {
                val rect = Rect(0, 0, bitmap.width, bitmap.height)
                val min = Math.min(rect.width(), rect.height())
                val halfSide = min * 5 / 12
                // The crop is a centred square whose side is 10/12 of the shorter edge. For a
                // 1080x1920 capture, halfSide is 450, giving (90,510)-(990,1410), 900x900.
                val cropRect = Rect(rect.centerX() - halfSide, rect.centerY() - halfSide, rect.centerX() + halfSide, rect.centerY() + halfSide)
                val clipBitmap = ImageUtils.clip(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
                // The file name is the current time in milliseconds, so each save creates a new
                // file.
                val path = DirHelper.getImageDir() + "${Times.current()}.jpg"
                if (ImageUtils.save(clipBitmap, path, Bitmap.CompressFormat.JPEG)) {
                    // The saved path is passed to IntentHelper.scanImage before the toast reports
                    // where it was saved.
                    IntentHelper.scanImage(mutableListOf(path))
                    Toasts.show("图片已保存至: $path")
                } else {
                    Toasts.show("图片保存失败, 请重试")
                }
            }
        }
    }

    private fun pauseBGM() {
        try {
            // Broadcasts a pause command to a music service, then pauses the page's timers and
            // stops loading. Any exception is printed and swallowed so that onPause still reaches
            // super.
            val intent = Intent("com.android.music.musicservicecommand")
            intent.putExtra("command", "pause")
            sendBroadcast(intent)

            web_view.onPause()
            web_view.pauseTimers()
            web_view.stopLoading()

            AudioHelper.init(mActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        // isResume is cleared before anything else, so a dialog timer that fires from now on marks
        // the dialog as missed instead of showing it.
        isResume = false
        pauseBGM()
        super.onPause()
    }

    private fun resumeBGM() {
        web_view.onResume()
        web_view.resumeTimers()
    }

    override fun onStart() {
        super.onStart()

        // A dialog that came due while the activity was not resumed is shown here. Any pending
        // timer is disposed first so that two dialogs are not queued.
        if (isMissDialog) {
            isMissDialog = false
            timer?.dispose()
            timerDelay(100) {
                // showPayDialog checks isResume again when it runs; if it is still false, it only
                // marks the dialog as missed again.
                showPayDialog()
            }
        }
    }

    @Volatile
    private var isResume = false

    override fun onResume() {
        isResume = true
        resumeBGM()
        super.onResume()
    }

    override fun onDestroy() {
        // Disposing the timer first stops a late showPayDialog from running against a destroyed
        // activity.
        timer?.dispose()
        try {
            web_view?.clearCache(true)
            web_view?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    private var timer: Disposable? = null

    private fun doTimer() {
        // When isPay is true, no timer is ever started, so the dialog never appears by itself.
        if (!isPay) {
            // Any earlier timer is disposed so that only one countdown is pending at a time.
            timer?.dispose()
            timer = Observable.timer(40, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindDestroy())
                .subscribe {
                    showPayDialog()
                }
        }
    }

    @Volatile
    private var isMissDialog = false
    private var mVipDialog: PayVipDialog? = null

    private fun showPayDialog() {
        // VIP users never see the dialog, even after the timer fires.
        if (VipHelper.isVip()) {
            return
        }

        // When the dialog is already showing, a second call returns here instead of stacking
        // another dialog.
        if (mVipDialog?.dialog?.isShowing == true) {
            return
        }

        isResume.takeIf { it }?.apply {
            isMissDialog = false
            PayVipDialog.showDialog(supportFragmentManager, "showPay").also {
                it.setOnConfirm {
                    VipActivity.start(mActivity)
                }
                it.setOnDismiss {
                    // Dismissing the dialog restarts the 40-second countdown, so a non-VIP user is
                    // shown the dialog again every 40 seconds.
                    doTimer()
                }
                mVipDialog = it
            }
        } ?: run {
            isMissDialog = true
        }
    }

    companion object {
        private const val VR_PATH = "https://720yun.com/t/"
        private const val YYB_PATH = "https://a.app.qq.com/"

        fun start(context: Context?, title: String, url: String, isPay: Boolean) {
            val intent = Intent(context, WebVRActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. A null context
            // throws at the final line.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("isPay", isPay)
            context!!.startActivity(intent)
        }
    }
}
