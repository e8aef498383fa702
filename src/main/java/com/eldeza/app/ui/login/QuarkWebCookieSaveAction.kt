/*
 * Saves the login cookies that the WebView collected for pan.quark.cn, raising isSaving for the
 * duration. It calls onSaved on success and shows a hint otherwise.
 */
package com.eldeza.app.ui.login

import android.webkit.CookieManager

import androidx.compose.runtime.MutableState

import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel

class QuarkWebCookieSaveAction(
    private val viewModel: QuarkAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSaving: MutableState<Boolean>
) {
    /**
     * This is a suspend function, so the caller must run it inside a coroutine.
     */
    suspend operator fun invoke() {
        isSaving.value = true
        // getCookie returns null when no cookie is stored, and orEmpty turns that into an empty
        // string for the save call.
        val cookie = CookieManager.getInstance().getCookie("https://pan.quark.cn").orEmpty()
        val saved = viewModel.saveQuarkAccount(cookie)
        isSaving.value = false
        if (saved) {
            SnackbarController.show("登录成功")
            onSaved()
        } else {
            SnackbarController.show("未检测到登录态，请先完成登录")
        }
    }
}
