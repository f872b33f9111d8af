/*
 * Shows a document page in a WebView, picked by a code string passed as an intent extra. WebDoc
 * turns the code into a URL in beforeCreateView and into a page title in initViewCreated, so
 * beforeCreateView must run first. Every link clicked inside the page loads in the same WebView
 * instead of going to another app. The back icon goes through onBackPressed.
 */
package net.cd1369.sjy.android.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import cn.wl.android.lib.ui.BaseActivity
import net.cd1369.sjy.android.R
import net.cd1369.sjy.android.util.WebDoc
import net.cd1369.sjy.android.util.doClick

class WebDocActivity : BaseActivity() {

    companion object {
        /**
         * The context is nullable but force-unwrapped, so a null context throws here.
         * FLAG_ACTIVITY_NEW_TASK lets callers start this from a context that is not an activity.
         */
        fun start(context: Context?, code: String) {
            val intent = Intent(context, WebDocActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("code", code)
            context!!.startActivity(intent)
        }
    }

    private lateinit var code: String
    private lateinit var url: String

    override fun getLayoutResource(): Any = R.layout.activity_web

    override fun beforeCreateView(savedInstanceState: Bundle?) {
        super.beforeCreateView(savedInstanceState)
        // The "code" extra is required. If it is missing, this throws before any view is built.
        code = intent.getStringExtra("code")!!
        // The URL is fixed once here and reused in initViewCreated, while the title is looked up
        // again from the code.
        url = WebDoc.get(code).getActualUrl()
    }

    override fun initViewCreated(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.item_top_bar).findViewById<TextView>(R.id.text_page).text = WebDoc.get(code).title

        findViewById<WebView>(R.id.web_view).loadUrl(url)
        findViewById<WebView>(R.id.web_view).settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            //设置是否支持缩放
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // LOAD_CACHE_ELSE_NETWORK serves cached content even when it is stale, so a changed
            // document may not show until the cache is dropped.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            domStorageEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Returning true after loading keeps every navigation inside this WebView. The uri is
            // force-unwrapped, so a null uri throws.
            override fun shouldOverrideUrlLoading(view: WebView?, uri: String?): Boolean {
                view?.loadUrl(uri!!)
                return true
            }
        }

        findViewById<View>(R.id.item_top_bar).findViewById<View>(R.id.image_back).doClick {
            onBackPressed()
        }
    }
}
