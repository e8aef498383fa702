/*
 * Saves the account from the cookies the WebView holds for the drive site, raising isSaving during
 * the view model call and reporting the result in a snackbar; onSaved runs only on success.
 */
package com.eldeza.app.ui.login

import com.eldeza.app.ui.viewmodel.UCAccountViewModel

internal class SaveCookieCoroutine(
    private val viewModel: UCAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSaving: androidx.compose.runtime.MutableState<Boolean>
) {
    suspend operator fun invoke() {
        setIsSaving(isSaving, true)
        // Cookies left in the WebView by the drive login page
        val cookie = android.webkit.CookieManager.getInstance().getCookie("https://drive.uc.cn") ?: ""
        // A null cookie arrives here as an empty string.
        val ok = viewModel.saveUCAccount(cookie)
        setIsSaving(isSaving, false)
        if (ok) {
            com.eldeza.app.ui.SnackbarController.show("登录成功")
            onSaved()
        } else {
            com.eldeza.app.ui.SnackbarController.show("未检测到登录态，请先完成登录")
        }
    }
}
