package com.eldeza.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon

internal class BackButtonContent(
    private val onBack: () -> Unit,
    private val isSaving: androidx.compose.runtime.MutableState<Boolean>,
    private val isSavingManual: androidx.compose.runtime.MutableState<Boolean>
) {
    @androidx.compose.runtime.Composable
    public final operator fun invoke() {
        // Leaving is ignored while either save is still running
        val onClick = androidx.compose.runtime.remember(onBack) {
            {
                // Both flags are read at click time. A back press during either the WebView cookie
                // save or the manual save does nothing and gives no feedback.
                if (!getIsSaving(isSaving) && !getIsSavingManual(isSavingManual)) {
                    onBack()
                }
            }
        }
        androidx.compose.material3.IconButton(
            onClick = onClick,
            content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
        )
    }
}
