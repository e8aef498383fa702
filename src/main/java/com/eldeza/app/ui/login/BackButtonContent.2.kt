package com.eldeza.app.ui.login

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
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
        IconButton(
            // Navigating back is ignored while a save is in progress
            onClick = { if (!isSaving.value && !isSavingManual.value) onBack() },
            content = { }
        )
    }
}
