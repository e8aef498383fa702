/*
 * Destroys the wrapped WebView when its DisposableEffect is disposed.
 */
package com.eldeza.app.ui.login

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

class WebViewDisposable(
    private val webView: WebView,
) : DisposableEffectResult {
    override fun dispose() {
        webView.destroy()
    }
}
