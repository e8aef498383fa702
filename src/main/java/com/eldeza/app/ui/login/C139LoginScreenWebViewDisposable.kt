/*
 * Returned from a DisposableEffect to destroy the held WebView when that effect is disposed.
 */
package com.eldeza.app.ui.login

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

/**
 * @description 清理 WebView 资源
 */
class C139LoginScreenWebViewDisposable(private val webView: WebView) :
    DisposableEffectResult {
    override fun dispose() {
        webView.destroy()
    }
}
