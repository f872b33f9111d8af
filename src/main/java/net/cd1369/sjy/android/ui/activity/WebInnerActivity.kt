package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cn.wl.android.lib.ui.BaseActivity
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.AudioHelper
import net.cd1369.sjy.android.util.doClick

class WebInnerActivity : BaseActivity() {

    companion object {
        fun start(context: Context?, title: String, url: String) {
            val intent = Intent(context, WebInnerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context!!.startActivity(intent)
        }
    }

    private lateinit var title: String
    private lateinit var url: String

    override fun getLayoutResource(): Any = R.layout.activity_web_inner

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
        // Both extras are required. A missing one throws before the view exists.
        title = intent.getStringExtra("title")!!
        url = intent.getStringExtra("url")!!
    }

    override fun initViewCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.item_top_bar).findViewById<TextView>(R.id.text_page).text = title

        findViewById<WebView>(R.id.web_view).loadUrl(url)
        findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            //设置是否支持缩放
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, uri: String): Boolean {
                Log.e("shouldOverrideUrlLoading", uri)
                if (uri.startsWith("tel://")) {
                    val phone = uri.replace("tel://", "")
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
                    startActivity(intent)
                    return true
                }
                // If no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException.
                if (uri.startsWith("weixin://")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    startActivity(intent)
                    return true
                }
                // This URL still loads here, but the flag makes onStart go back one history entry
                // the next time the activity starts.
                if (uri.startsWith("https://work.weixin.qq.com/")) {
                    needBackMiss = true
                    view?.loadUrl(uri)
                    return true
                }
                // Returning true stops the system from also handling the URL, so it stays inside
                // this WebView.
                view?.loadUrl(uri)
                return true
            }
        }

        findViewById<View>(R.id.item_top_bar).findViewById<View>(R.id.image_back).doClick {
            finish()
        }
    }

    /**
     * This is set only by the work.weixin.qq.com branch and cleared in onStart, so each such
     * navigation causes at most one step back.
     */
    private var needBackMiss = false

    /**
     * Sends a pause command broadcast to music players, then pauses the WebView's media and
     * JavaScript timers and stops any page that is loading. pauseTimers affects every WebView in
     * the process, not just this one. Exceptions are printed and swallowed, so onPause always
     * reaches super.
     */
    private fun pauseBGM() {
        try {
            val intent = Intent("com.android.music.musicservicecommand")
            intent.putExtra("command", "pause")
            sendBroadcast(intent)
            findViewById<WebView>(R.id.web_view).onPause()
            findViewById<WebView>(R.id.web_view).pauseTimers()
            findViewById<WebView>(R.id.web_view).stopLoading()
            AudioHelper.init(mActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        pauseBGM()
        super.onPause()
    }

    /**
     * This undoes pauseBGM. Every pauseTimers needs a later resumeTimers, or timers stay stopped
     * in all WebViews of the process.
     */
    private fun resumeBGM() {
        findViewById<WebView>(R.id.web_view).onResume()
        findViewById<WebView>(R.id.web_view).resumeTimers()
    }

    override fun onStart() {
        super.onStart()
        if (needBackMiss) {
            needBackMiss = false
            Log.e("shouldOverrideUrlLoading", "xxx")
            // The step back happens only if there is history to go back to. Otherwise the flag is
            // simply dropped.
            if (findViewById<WebView>(R.id.web_view).canGoBack()) {
                findViewById<WebView>(R.id.web_view).goBack()
            }
        }
    }

    override fun onResume() {
        resumeBGM()
        super.onResume()
    }

    /**
     * The system back key walks the WebView history first, but the top bar's back icon calls
     * finish() and skips this.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.web_view).canGoBack()) {
            findViewById<WebView>(R.id.web_view).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        try {
            // clearCache(true) also clears the disk cache, which all WebViews of the app share.
            // After destroy the WebView must not be used again.
            findViewById<WebView>(R.id.web_view)?.clearCache(true)
            findViewById<WebView>(R.id.web_view)?.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
