/*
 * Renders the save button in the top bar. Each click launches saveCookieAction in the supplied
 * coroutine scope. Only isSaving is handed to that action and to the label, while isSavingManual
 * only affects whether the button is enabled.
 */
package com.eldeza.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BaiduLoginScreenTopBarActions(
    private val scope: CoroutineScope,
    private val viewModel: BaiduAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val isSavingManual: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        // The click lambda is rebuilt only when scope, viewModel or onSaved changes, so
        // recompositions otherwise reuse the same instance.
        val onClick: () -> Unit = remember(scope, viewModel, onSaved) {
            {
                // Every enabled click starts a separate coroutine, so the enabled flag below
                // decides whether another save can begin.
                scope.launch {
                    saveCookieAction(
                        viewModel = viewModel,
                        onSaved = onSaved,
                        isSaving = isSaving,
                    )
                }
            }
        }
        TextButton(
            onClick = onClick,
            // Disabled while either save path is still running
            enabled = !(isSaving.value || isSavingManual.value),
            content = { SaveCookieLabel(
                isSaving = isSaving
            )(this) }
        )
    }
}
