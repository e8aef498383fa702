/*
 * When the effect leaves composition, dispose stops any page load in progress and then destroys
 * the held WebView.
 */
package com.eldeza.app.ui.login

import android.webkit.WebView

import androidx.compose.runtime.DisposableEffectResult

/**
 * 释放时停止 WebView 加载并销毁它。
 */
class WebViewDisposer(
    private val webView: WebView,
) : DisposableEffectResult {
    override fun dispose() {
        webView.stopLoading()
        webView.destroy()
    }
}
