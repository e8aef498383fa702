/*
 * Builds the centered top app bar for the login screen, with a back button on the left and a save
 * action on the right. The save action launches saveCookieFromWebView in the caller's scope. The
 * button is disabled while either isSaving or isSavingManual is true. Both flags are MutableState
 * objects shared with the caller, so whichever code changes them re-enables or disables the button
 * here.
 */
package com.eldeza.app.ui.login

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.eldeza.app.ui.viewmodel.C139AccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun C139LoginScreenTopBar(
    onBack: () -> Unit,
    isSaving: MutableState<Boolean>,
    isSavingManual: MutableState<Boolean>,
    scope: CoroutineScope,
    viewModel: C139AccountViewModel,
    onSaved: () -> Unit
) {
    CenterAlignedTopAppBar(
        title = { Text("移动云盘登录") },
        navigationIcon = {
            BackButtonContent(onBack, isSaving, isSavingManual)()
        },
        actions = {
            val onSave: () -> Unit = remember(scope, viewModel, onSaved) {
                {
                    // The click handler is remembered and rebuilt only when scope, viewModel or
                    // onSaved changes.
                    scope.launch {
                        // The save runs in the caller-supplied scope, so its lifetime follows that
                        // scope rather than this composable.
                        saveCookieFromWebView(viewModel, onSaved, isSaving)
                    }
                }
            }
            TextButton(
                onClick = onSave,
                enabled = !isSaving.value && !isSavingManual.value,
                content = { SaveCookieLabel(this, isSaving) }
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    )
}
