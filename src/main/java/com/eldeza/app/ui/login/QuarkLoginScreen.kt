/*
 * Builds the Quark login screen from one remembered LoginState and one composition-scoped
 * coroutine scope. Both are handed to the top bar and to the manual-save button, so the WebView
 * save, the pasted-cookie save and the dialog share the same flags.
 */
package com.eldeza.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel

/** 夸克网盘登录：网页登录后保存 Cookie，或手动粘贴。 */
@Composable
fun QuarkLoginScreen(viewModel: QuarkAccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) {
    // remember keeps one LoginState across recompositions; without it each recomposition would
    // clear the saving flags and the pasted cookie.
    val s = remember { LoginState() }
    val scope = rememberCoroutineScope()
    LoginWebScaffold(
        drive = Drive.QUARK,
        state = s,
        onBack = onBack,
        topBar = { QuarkLoginTopBar(onBack, s.isSaving, s.isSavingManual, onSaved, scope, viewModel) },
        dispose = ::WebViewDisposer,
        saveButton = { QuarkManualSaveButton(scope, viewModel, onSaved, s.isSavingManual, s.cookieInput, s.showCookieDialog)() }
    )
}
