/*
 * Opens a web page inside the app. initViews sets the title from the "title" extra and prepares
 * the WebView with JavaScript on; initData then loads the "url" extra. The back key steps back
 * through the page history before it closes the screen.
 */
package com.app.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.location.client.core.PermissionSettings
import com.alsarel.fkkdle.vbfnui.bansme.BaseActivity
import com.dh.camera.memorizing.R

/**
 * Shows the page at extra "url" under the title in extra "title".
 */
class WebActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initViews(savedInstanceState: Bundle?) {
        PermissionSettings.adjustLayout(this, findViewById<RelativeLayout>(R.id.rl_web_top))
        // A missing "title" extra gives null, which leaves the title empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Links open inside this page rather than in an outside browser
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        val url = intent.getStringExtra("url")
        // With a missing or empty "url" extra nothing is loaded and the WebView stays blank.
        if (!url.isNullOrEmpty()) {
            findViewById<WebView>(R.id.web_view).loadUrl(url)
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.web_view)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
