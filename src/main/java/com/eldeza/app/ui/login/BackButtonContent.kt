package com.eldeza.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Both save flags are passed so back is held off during the WebView cookie save and the
 * pasted-cookie save.
 *
 * Both flags are checked because the WebView save and the manual cookie save track their progress
 * in separate states.
 */
internal class BackButtonContent(
    private val onBack: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val isSavingManual: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Leaving is ignored while either save is still running
        val onClick = androidx.compose.runtime.remember(onBack) {
            {
                // Both flags are read at click time. A back press during either the WebView cookie
                // save or the manual save does nothing and gives no feedback.
                // Back is ignored while either save is still running
                if (!getIsSaving(isSaving) && !getIsSavingManual(isSavingManual)) {
                    onBack()
                }
            }
        }
        IconButton(
            // Navigating back is ignored while a save is in progress
            onClick = onClick,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
        )
    }
}
