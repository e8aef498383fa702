/*
 * Reads the WebView's login cookies and saves them to the account. It is a suspend function, so it
 * must run in a coroutine.
 */
package com.eldeza.app.ui.login

import android.webkit.CookieManager
import androidx.compose.runtime.MutableState
import com.eldeza.app.data.network.C139Constants
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.viewmodel.C139AccountViewModel

internal suspend fun saveCookieFromWebView(
    viewModel: C139AccountViewModel,
    onSaved: () -> Unit,
    isSaving: MutableState<Boolean>
) {
    isSaving.value = true
    // extractCookies asks CookieManager for each URL it needs and joins the results into one
    // cookie string.
    val cookieString = C139Constants.extractCookies { url ->
        CookieManager.getInstance().getCookie(url)
    }
    val saved = viewModel.saveC139Account(cookieString)
    // Cleared before the result is reported, so the spinner stops in both cases.
    isSaving.value = false

    if (saved) {
        SnackbarController.show("登录成功")
        onSaved()
    } else {
        SnackbarController.show("未检测到登录态，请先完成登录")
    }
}
