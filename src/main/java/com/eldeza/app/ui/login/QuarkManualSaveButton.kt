/*
 * Draws the confirm button for manually entered cookie text. A click launches a coroutine that
 * raises isSavingManual and saves the trimmed input through the view model. On success it closes
 * the cookie dialog and calls onSaved; on failure it shows a hint about the required cookie keys.
 * While the flag is raised, the button shows a spinner instead of its label.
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
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class QuarkManualSaveButton(
    private val scope: CoroutineScope,
    private val viewModel: QuarkAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSavingManual: MutableState<Boolean>,
    private val cookieInput: MutableState<String>,
    private val showCookieDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Button(
            onClick = {
                scope.launch {
                    isSavingManual.value = true
                    // The input is trimmed so stray whitespace from pasting does not reach the
                    // save. Blank input never gets here, because the button is disabled for it.
                    val saved = viewModel.saveQuarkAccount(cookieInput.value.trim())
                    // The flag is lowered before branching, so the spinner stops whether or not
                    // the save succeeded.
                    isSavingManual.value = false
                    if (saved) {
                        SnackbarController.show("登录成功")
                        // The dialog closes only on success, so after a failure the user can still
                        // edit the text.
                        showCookieDialog.value = false
                        onSaved()
                    } else {
                        SnackbarController.show("Cookie 无效，请检查是否包含 __pus= 与 __puus=")
                    }
                }
            },
            enabled = cookieInput.value.isNotBlank() && !isSavingManual.value
        ) {
            if (isSavingManual.value) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text("保存")
            }
        }
    }
}
