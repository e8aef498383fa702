/*
 * Destroys the held WebView when the owning DisposableEffect leaves composition or restarts.
 */
package com.eldeza.app.ui.login

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

internal class WebViewDisposableEffect(private val webView: WebView) : DisposableEffectResult {
    override fun dispose() {
        webView.destroy()
    }
}
