/*
 * Shows one drive's file browser plus its batch, delete, share-link and per-file action dialogs,
 * all driven by state kept across recompositions. batchInitialState picks share or move, and
 * setting showBatchActionsState starts that step. Share runs once and clears the flag, while move
 * keeps the flag set so MoveSheet stays up until its dismiss callback clears it. Each
 * downloadQueued event calls the latest onThenDownloads.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

/** 夸克网盘（迅雷、移动、123 同样）的文件浏览。 */
@Composable
fun QuarkCloudScreen(viewModel: QuarkCloudViewModel, title: String, onExit: () -> Unit, onThenDownloads: () -> Unit) {
    val listState = rememberLazyListState()
    val batchInitialState = remember { mutableStateOf(BatchStep.SHARE) }
    val showBatchActionsState = remember { mutableStateOf(false) }
    val showDeleteConfirmState = remember { mutableStateOf(false) }
    // Lets the long-running collector below always call the newest callback without being
    // restarted.
    val thenDownloads by rememberUpdatedState(onThenDownloads)

    BrowseScaffold(title, viewModel, onExit) { scrollBehavior ->
        CloudStateContent(
            uiState = viewModel.uiState.collectAsState(),
            onExit = onExit,
            viewModel = viewModel,
            scrollBehavior = scrollBehavior,
            listState = listState,
            batchInitialState = batchInitialState,
            showBatchActionsState = showBatchActionsState,
            showDeleteConfirmState = showDeleteConfirmState
        )
    }
    // Keyed on viewModel, so the collector restarts only when a different view model is passed in.
    LaunchedEffect(viewModel) { viewModel.downloadQueued.collect { thenDownloads() } }

    // Batch share runs at once; batch move opens the move sheet on the drive's root.
    LaunchedEffect(showBatchActionsState.value) {
        // The effect also reruns when the flag is cleared, and this return makes that run do
        // nothing.
        if (!showBatchActionsState.value) return@LaunchedEffect
        if (batchInitialState.value == BatchStep.SHARE) {
            viewModel.share(viewModel.selected.toList())
            showBatchActionsState.value = false
        } else viewModel.openMoveRoot()
    }
    // Stays shown while the flag is set and the step is MOVE; the sheet's callback clears the
    // flag.
    if (showBatchActionsState.value && batchInitialState.value == BatchStep.MOVE) {
        MoveSheet(viewModel) { showBatchActionsState.value = false }
    }
    DeleteSelectedDialog(viewModel, showDeleteConfirmState)
    ShareLinkDialog(viewModel)
    // The sheet is shown whenever actionTarget is non-null, and dismissing it resets actionTarget
    // to null.
    viewModel.actionTarget?.let { file ->
        FileActionSheet(viewModel, file) { viewModel.actionTarget = null }
    }
}
