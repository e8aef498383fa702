/*
 * Saves the Baidu login from the WebView cookie store, passes the cookies for pan.baidu.com to the
 * view model, and shows a snackbar, calling onSaved only on success.
 */
package com.eldeza.app.ui.login

import android.webkit.CookieManager
import androidx.compose.runtime.MutableState
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel

internal suspend fun saveCookieAction(
    viewModel: BaiduAccountViewModel,
    onSaved: () -> Unit,
    isSaving: MutableState<Boolean>
) {
    isSaving.value = true
    // When the lookup returns null, an empty string is passed to the save.
    val cookie = CookieManager.getInstance().getCookie("https://pan.baidu.com") ?: ""
    val saved = viewModel.saveBaiduAccount(cookie)
    isSaving.value = false
    if (saved) {
        SnackbarController.show("登录成功")
        onSaved()
    } else {
        SnackbarController.show("未检测到登录态，请先完成登录")
    }
}
