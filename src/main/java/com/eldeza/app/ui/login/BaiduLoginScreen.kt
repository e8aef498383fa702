/*
 * Shows the Baidu login through the shared web scaffold, holding one LoginState for the save
 * flags, pasted cookie and dialog. The top bar, WebView disposal and dialog save button come from
 * helpers given that state, the coroutine scope and the view model.
 */
package com.eldeza.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel

/** 百度网盘登录：网页登录后保存 Cookie，或手动粘贴。 */
@Composable
fun BaiduLoginScreen(viewModel: BaiduAccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) {
    val s = remember { LoginState() }
    val scope = rememberCoroutineScope()
    LoginWebScaffold(
        drive = Drive.BAIDU,
        state = s,
        onBack = onBack,
        topBar = { BaiduLoginScreenTopBar(onBack, s.isSaving, s.isSavingManual, scope, viewModel, onSaved)() },
        dispose = ::WebViewDisposableEffect,
        saveButton = { SaveButtonContent(scope, viewModel, onSaved, s.isSavingManual, s.cookieInput, s.showCookieDialog) }
    )
}
