/*
 * Opens a WebView titled from the intent. It renders the given HTML directly or, when there is
 * none, loads the url. A plain WebViewClient keeps followed links inside this view instead of
 * handing them to another app.
 */
package com.dorraro.rccx.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import com.dorraro.rccx.R
import com.dorraro.rccx.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*

/**
 * Shows [content] as HTML when it is given and not empty, else loads the url.
 */
class WebActivity : BaseActivity() {

    override fun layoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = intent.getStringExtra("title")
        webView.webViewClient = WebViewClient()
        val content = intent.getStringExtra("content")
        if (content.isNullOrEmpty()) {
            webView.loadUrl(intent.getStringExtra("url") ?: "")
        } else {
            // With a null base URL, relative links and resources in content do not resolve against
            // any site.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
    }

    companion object {
        fun newIntent(context: Context, title: String, url: String, content: String = ""): Intent {
            return Intent(context, WebActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", url)
                .putExtra("content", content)
        }
    }
}
