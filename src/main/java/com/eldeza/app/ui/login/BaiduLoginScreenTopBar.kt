/*
 * Builds the centered top app bar for the Baidu login screen, with a fixed title, a back button on
 * the left and a save action on the right. The back button and the actions receive the same
 * isSaving and isSavingManual state objects, so both read one shared set of save flags. Callers
 * construct the class with these values and then render it by calling the instance from a
 * composable through invoke.
 */
package com.eldeza.app.ui.login

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
internal class BaiduLoginScreenTopBar(
    private val onBack: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val isSavingManual: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: BaiduAccountViewModel,
    private val onSaved: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        CenterAlignedTopAppBar(
            title = { Text("百度网盘登录") },
            navigationIcon = { BackButtonContent(
                onBack = onBack,
                isSaving = isSaving,
                isSavingManual = isSavingManual
            )() },
            actions = { BaiduLoginScreenTopBarActions(
                scope = scope,
                viewModel = viewModel,
                onSaved = onSaved,
                isSaving = isSaving,
                isSavingManual = isSavingManual
            )(this) },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        )
    }
}
