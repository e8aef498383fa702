/*
 * Builds the centered top app bar of the Quark login screen, with a back button on the left and a
 * save text button on the right. Both controls receive the same two shared MutableState flags,
 * isSaving and isManuallySaving, from the caller. The save button launches the cookie-save action
 * on the caller's coroutine scope and stays disabled while either flag is true.
 */
package com.eldeza.app.ui.login

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 夸克登录顶部栏（标题+保存）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun QuarkLoginTopBar(
    onBack: () -> Unit,
    isSaving: MutableState<Boolean>,
    isManuallySaving: MutableState<Boolean>,
    onSaved: () -> Unit,
    scope: CoroutineScope,
    viewModel: QuarkAccountViewModel,
) {
    CenterAlignedTopAppBar(
        title = { Text("夸克网盘登录") },
        navigationIcon = { QuarkBackButton(onBack, isSaving, isManuallySaving)() },
        actions = {
            QuarkLoginSaveAction(
                isSaving = isSaving,
                isManuallySaving = isManuallySaving,
                onSaved = onSaved,
                scope = scope,
                viewModel = viewModel,
            )
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
        ),
    )
}

/**
 * 顶部保存操作，保存进行中时不可点击。
 */
@Composable
private fun QuarkLoginSaveAction(
    isSaving: MutableState<Boolean>,
    isManuallySaving: MutableState<Boolean>,
    onSaved: () -> Unit,
    scope: CoroutineScope,
    viewModel: QuarkAccountViewModel,
) {
    // Reading both flags' values here makes the button recompose and re-enable or disable itself
    // whenever either flag changes.
    TextButton(
        onClick = {
            scope.launch {
                // The action runs inside the launched coroutine, so it can suspend without
                // blocking the click handler.
                QuarkWebCookieSaveAction(viewModel, onSaved, isSaving)()
            }
        },
        enabled = !isSaving.value && !isManuallySaving.value,
        content = { with(QuarkWebCookieSaveLabel(isSaving)) { invoke() } },
    )
}
