/*
 * Shows the mobile-cloud (C139) login through the shared web scaffold, holding one LoginState for
 * the save flags, pasted cookie and dialog. The top bar, WebView disposal and dialog save button
 * come from helpers given that state, the scope and the view model.
 */
package com.eldeza.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.C139AccountViewModel

/** 移动云盘登录：网页登录后保存 Cookie，或手动粘贴。 */
@Composable
fun C139LoginScreen(viewModel: C139AccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) {
    val s = remember { LoginState() }
    val scope = rememberCoroutineScope()
    LoginWebScaffold(
        drive = Drive.C139,
        state = s,
        onBack = onBack,
        topBar = { C139LoginScreenTopBar(onBack, s.isSaving, s.isSavingManual, scope, viewModel, onSaved) },
        dispose = ::C139LoginScreenWebViewDisposable,
        saveButton = { LoginSaveButtonContent(scope, viewModel, onSaved, s.isSavingManual, s.cookieInput, s.showCookieDialog)() }
    )
}
