package com.eldeza.app.ui.login

import com.eldeza.app.ui.viewmodel.UCAccountViewModel
import kotlinx.coroutines.launch

internal class SaveButtonContent(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: UCAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSavingManual: androidx.compose.runtime.MutableState<Boolean>,
    private val cookieInput: androidx.compose.runtime.MutableState<String>,
    private val showCookieDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    @androidx.compose.runtime.Composable
    public final operator fun invoke() {
        // The click lambda is rebuilt only when the scope, view model or callback change. The
        // state holders are read each time the coroutine runs.
        val onClick: () -> Unit = androidx.compose.runtime.remember(scope, viewModel, onSaved) {
            { scope.launch {
                SaveManualCoroutine(viewModel, onSaved, isSavingManual, cookieInput, showCookieDialog)()
            } }
        }
        androidx.compose.material3.Button(
            onClick = onClick,
            enabled = getCookieInput(cookieInput).isNotBlank() && !getIsSavingManual(isSavingManual),
            content = { SaveButtonLabel(isSavingManual)(this) }
        )
    }
}
