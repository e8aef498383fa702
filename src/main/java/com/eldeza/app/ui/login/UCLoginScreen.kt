/*
 * Builds the UC login screen in the same way as the Quark one, for Drive.UC. One remembered
 * LoginState and one composition-scoped scope feed both the top bar and the manual-save button, so
 * they share the saving and dialog flags.
 */
package com.eldeza.app.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.UCAccountViewModel

/** UC 网盘登录：网页登录后保存 Cookie，或手动粘贴。 */
@Composable
fun UCLoginScreen(viewModel: UCAccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) {
    // remember keeps one LoginState across recompositions; without it each recomposition would
    // clear the saving flags and the pasted cookie.
    val s = remember { LoginState() }
    val scope = rememberCoroutineScope()
    LoginWebScaffold(
        drive = Drive.UC,
        state = s,
        onBack = onBack,
        topBar = { UCLoginTopBarContent(onBack, s.isSaving, s.isSavingManual, scope, viewModel, onSaved)() },
        dispose = ::WebViewDisposable,
        saveButton = { SaveButtonContent(scope, viewModel, onSaved, s.isSavingManual, s.cookieInput, s.showCookieDialog)() }
    )
}
