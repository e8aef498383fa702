/*
 * Saves the account from cookie text typed into a dialog, raising isSavingManual during the view
 * model call so the save label shows a spinner.
 */
package com.eldeza.app.ui.login

import com.eldeza.app.ui.viewmodel.UCAccountViewModel

internal class SaveManualCoroutine(
    private val viewModel: UCAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSavingManual: androidx.compose.runtime.MutableState<Boolean>,
    private val cookieInput: androidx.compose.runtime.MutableState<String>,
    private val showCookieDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    suspend operator fun invoke() {
        setIsSavingManual(isSavingManual, true)
        // Pasted text is sent without surrounding whitespace or newlines.
        val ok = viewModel.saveUCAccount(getCookieInput(cookieInput).trim())
        setIsSavingManual(isSavingManual, false)
        if (ok) {
            com.eldeza.app.ui.SnackbarController.show("登录成功")
            // The dialog closes only on success; on failure it stays open with the typed text
            // kept.
            setShowCookieDialog(showCookieDialog, false)
            onSaved()
        } else {
            com.eldeza.app.ui.SnackbarController.show("Cookie 无效，请检查是否包含 __pus= 与 __puus=")
        }
    }
}
