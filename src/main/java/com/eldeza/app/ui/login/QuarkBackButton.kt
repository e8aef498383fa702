/*
 * Draws a back-arrow icon button that calls onBack only when neither shared save flag is set. The
 * save actions raise these flags, so the user cannot leave the screen while a cookie is being
 * saved.
 */
package com.eldeza.app.ui.login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The flags are read inside the click lambda rather than during composition. The button therefore
 * stays clickable and only checks the values at the moment it is pressed.
 */
class QuarkBackButton(
    private val onBack: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val isSavingManual: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = {
                // Ignore back presses while either save is in progress
                if (!isSaving.value && !isSavingManual.value) {
                    onBack()
                }
            }
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
        }
    }
}
