/*
 * Builds the centered top app bar for the UC login screen, with a fixed title, a back button and
 * the save action. BackButtonContent and TopBarActions receive the same isSaving and
 * isSavingManual states, so both respond to one shared saving status. The save action also gets
 * the scope, view model and onSaved that it needs to launch a save.
 */
package com.eldeza.app.ui.login

import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.eldeza.app.ui.viewmodel.UCAccountViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * UC 登录顶部栏内容。
 */
internal class UCLoginTopBarContent(
    private val onBack: () -> Unit,
    private val isSaving: MutableState<Boolean>,
    private val isSavingManual: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val viewModel: UCAccountViewModel,
    private val onSaved: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // Both helpers are recreated on every composition, but they only hold the references
        // passed in, so no state is lost.
        val navigationIconContent = BackButtonContent(
            onBack = onBack,
            isSaving = isSaving,
            isSavingManual = isSavingManual,
        )
        val topBarActions = TopBarActions(
            scope = scope,
            model = viewModel,
            onSaved = onSaved,
            isSaving = isSaving,
            isSavingManual = isSavingManual,
        )
        CenterAlignedTopAppBar(
            title = {
                Text(text = "UC 网盘登录")
            },
            navigationIcon = {
                navigationIconContent()
            },
            actions = {
                with(topBarActions) { invoke() }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        )
    }
}
