/*
 * Defines two manual cookie-save buttons with the same inputs: a Baidu one as a composable
 * function and a UC one as a class with a composable invoke. Both read the pasted cookie and a
 * saving flag held in MutableState, so the button recomposes and disables itself while the text is
 * blank or a save is running. The Baidu button runs its save inline in a coroutine on the given
 * scope. The UC button builds a SaveManualCoroutine inside the launched coroutine and runs it.
 */
package com.eldeza.app.ui.login

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel
import com.eldeza.app.ui.viewmodel.UCAccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Baidu's manual save button. */
@Composable
internal fun SaveButtonContent(
    scope: CoroutineScope,
    viewModel: BaiduAccountViewModel,
    onSaved: () -> Unit,
    isSavingManual: MutableState<Boolean>,
    cookieInput: MutableState<String>,
    showCookieDialog: MutableState<Boolean>
) {
    Button(
        onClick = {
            scope.launch {
                // Set before the suspending save so the button disables and shows the spinner,
                // which also stops a second tap from starting another save.
                isSavingManual.value = true
                // Trimmed so whitespace from pasting is not saved; for example " BDUSS=x \n"
                // becomes "BDUSS=x".
                val saved = viewModel.saveBaiduAccount(cookieInput.value.trim())
                // Cleared before the branch so a failed save re-enables the button for another
                // try.
                isSavingManual.value = false
                if (saved) {
                    SnackbarController.show("登录成功")
                    // The dialog closes only on success; on failure it stays open with the pasted
                    // text kept for editing.
                    showCookieDialog.value = false
                    onSaved()
                } else {
                    SnackbarController.show("Cookie 无效，请检查是否包含 BDUSS=")
                }
            }
        },
        enabled = cookieInput.value.isNotBlank() && !isSavingManual.value
    ) {
        if (isSavingManual.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text("保存")
        }
    }
}

/** UC's manual save button. */
internal class SaveButtonContent(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val viewModel: UCAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSavingManual: androidx.compose.runtime.MutableState<Boolean>,
    private val cookieInput: androidx.compose.runtime.MutableState<String>,
    private val showCookieDialog: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Keyed on scope, viewModel and onSaved, so a change to any of them builds a new click
        // lambda.
        val onClick: () -> Unit = androidx.compose.runtime.remember(scope, viewModel, onSaved) {
            { scope.launch {
                SaveManualCoroutine(viewModel, onSaved, isSavingManual, cookieInput, showCookieDialog)()
            } }
        }
        // Same enable rule as the Baidu button: some non-blank text and no save in progress.
        androidx.compose.material3.Button(
            onClick = onClick,
            enabled = getCookieInput(cookieInput).isNotBlank() && !getIsSavingManual(isSavingManual),
            content = { SaveButtonLabel(isSavingManual)(this) }
        )
    }
}
