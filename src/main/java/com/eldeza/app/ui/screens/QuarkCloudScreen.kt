package com.eldeza.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

/** 夸克网盘（迅雷、移动、123 同样）的文件浏览。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuarkCloudScreen(viewModel: QuarkCloudViewModel, title: String, onExit: () -> Unit, onThenDownloads: () -> Unit) {
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val listState = rememberLazyListState()
    val batchInitialState = remember { mutableStateOf(BatchStep.SHARE) }
    val showBatchActionsState = remember { mutableStateOf(false) }
    val showDeleteConfirmState = remember { mutableStateOf(false) }
    val thenDownloads by rememberUpdatedState(onThenDownloads)
    // Multi-select is left first; then up one folder; at the root the screen closes.
    val goBack = {
        when {
            viewModel.multiSelectMode -> viewModel.exitMultiSelect()
            viewModel.path.isNotEmpty() -> viewModel.back()
            else -> onExit()
        }
    }
    BackHandler(onBack = goBack)
    LaunchedEffect(viewModel) { viewModel.reload() }
    LaunchedEffect(viewModel) { viewModel.downloadQueued.collect { thenDownloads() } }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = goBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                scrollBehavior = scrollBehavior
            )
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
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
    }

    // Batch share runs at once; batch move opens the move sheet on the drive's root.
    LaunchedEffect(showBatchActionsState.value) {
        if (!showBatchActionsState.value) return@LaunchedEffect
        if (batchInitialState.value == BatchStep.SHARE) {
            viewModel.share(viewModel.selected.toList())
            showBatchActionsState.value = false
        } else viewModel.openMoveRoot()
    }
    if (showBatchActionsState.value && batchInitialState.value == BatchStep.MOVE) {
        MoveSheet(viewModel) { showBatchActionsState.value = false }
    }
    if (showDeleteConfirmState.value) {
        DeleteConfirmDialog(
            count = viewModel.selected.size,
            onConfirm = { viewModel.delete(viewModel.selected.toList()) },
            onDismiss = { showDeleteConfirmState.value = false }
        )
    }
    ShareLinkDialog(viewModel)
    viewModel.actionTarget?.let { file ->
        FileActionSheet(viewModel, file) { viewModel.actionTarget = null }
    }
}
