/*
 * Shows the about screen. Its dismiss action clears the shared about flag, and its onboarding
 * action resets the stored onboarding flag, then hides the about screen and raises the onboarding
 * flag.
 */
package com.eldeza.app.ui

import android.content.Context

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.eldeza.app.ui.screens.AboutScreen

internal class AboutDialogLambda(
    private val showAboutState: MutableState<Boolean>,
    private val context: Context,
    private val showOnboardingState: MutableState<Boolean>,
) {
    @Composable
    fun invoke(animatedVisibilityScope: AnimatedVisibilityScope) {
        val onDismiss: () -> Unit = remember(showAboutState) { { showAboutState.value = false } }
        // Keyed on context and the about state, so the same lambda is reused across recompositions
        // until one of those keys changes.
        val onOnboardingClick: () -> Unit = remember(context, showAboutState) {
            {
                // Reset the stored flag so onboarding is shown again
                context.getSharedPreferences("yunx_prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("onboarding_shown", false).apply()
                // Both flags change in one click, so the about screen closes in the same frame
                // that onboarding opens.
                showAboutState.value = false
                showOnboardingState.value = true
            }
        }
        AboutScreen(onDismiss, onOnboardingClick)
    }
}
