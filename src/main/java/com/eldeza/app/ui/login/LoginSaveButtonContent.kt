/*
 * Renders the save button for a manually entered cookie. A click launches a coroutine in the
 * supplied scope that trims the input, asks the view model to save it and reports the result
 * through the snackbar. The caller owns the shared MutableState flags, so its UI sees each change.
 * On success the button also closes the cookie dialog and calls onSaved.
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
import com.eldeza.app.ui.viewmodel.C139AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginSaveButtonContent(
    private val scope: CoroutineScope,
    private val viewModel: C139AccountViewModel,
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
                    // Set before the save so the button turns disabled and shows the spinner while
                    // the call runs.
                    isSavingManual.value = true
                    val cookie = cookieInput.value.trim()
                    val saved = viewModel.saveC139Account(cookie)
                    // Cleared before the result is checked, so the button is usable again whether
                    // the save worked or failed.
                    isSavingManual.value = false
                    if (saved) {
                        SnackbarController.show("登录成功")
                        showCookieDialog.value = false
                        onSaved()
                    } else {
                        SnackbarController.show("Cookie 无效，请检查是否包含 Os_SSo_Sid= 与 RMKEY=")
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
