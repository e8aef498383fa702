package com.eldeza.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Both save flags are passed so back is held off during the WebView cookie save and the
 * pasted-cookie save.
 */
@Composable
private fun BackButtonContent(
    onBack: () -> Unit,
    isSaving: MutableState<Boolean>,
    isSavingManual: MutableState<Boolean>
) {
    IconButton(
        onClick = {
            // Back is ignored while either save is still running
            if (!isSaving.value && !isSavingManual.value) onBack()
        }
    ) {
        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
    }
}
