/*
 * Supplies the save button on the UC login top bar: each click launches SaveCookieCoroutine in the
 * given scope with the view model, onSaved and isSaving. The button is disabled while either
 * isSaving or isSavingManual is true.
 */
package com.eldeza.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.eldeza.app.ui.viewmodel.UCAccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * UC 登录顶部栏右侧操作区。
 */
internal class TopBarActions(
    private val scope: CoroutineScope,
    private val model: UCAccountViewModel,
    private val onSaved: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val isSavingManual: MutableState<Boolean>,
) {
    @Composable
    operator fun RowScope.invoke() {
        // Remembered so the button gets the same lambda across recompositions; it is rebuilt only
        // when scope, model or onSaved change.
        val onClick: () -> Unit = remember(scope, model, onSaved) {
            {
                scope.launch {
                    SaveCookieCoroutine(viewModel = model, onSaved = onSaved, isSaving = isSaving)()
                }
            }
        }
        TextButton(
            onClick = onClick,
            enabled = !isSaving.value && !isSavingManual.value,
        ) {
            with(SaveCookieButtonContent(
                isSaving = isSaving,
            )) { invoke() }
        }
    }
}
