/*
 * Lays out a loaded folder as one scrolling list: a header, an optional path bar, an empty-folder
 * placeholder or one row per file. A scroll-to-top button and a bottom batch bar are drawn over
 * the list. viewModel.multiSelectMode controls three things at once: the list's bottom padding,
 * the button's bottom offset and whether the batch bar is shown. This keeps the last rows and the
 * button clear of the bar. The three MutableStates go to BatchActionsBar unchanged.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

import com.eldeza.app.ui.components.ScrollToTopButton
import com.eldeza.app.ui.viewmodel.QuarkCloudUiState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

/**
 * 下拉刷新内容区
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BoxScope.PullToRefreshContent(
    viewModel: QuarkCloudViewModel,
    uiState: QuarkCloudUiState.Loaded,
    listState: LazyListState,
    scrollBehavior: TopAppBarScrollBehavior,
    batchInitialState: MutableState<BatchStep>,
    showBatchActionsState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>,
    onExit: () -> Unit
) {
    // The nestedScroll connection passes list scrolling to the top app bar's scroll behavior, so
    // the bar can collapse and expand as the list moves.
    LazyColumn(
        state = listState,
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        contentPadding = PaddingValues(
            start = 16.dp,
            top = 16.dp,
            end = 16.dp,
            bottom = if (viewModel.multiSelectMode) 96.dp else 16.dp
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The header and path items have no key, so they are tracked by position ahead of the
        // keyed file rows.
        item {
            ListHeader(viewModel = viewModel, uiState = uiState, onExit = onExit)
        }

        // The path bar only appears when pathNames has entries. With an empty list it is dropped
        // and the file rows move up by one slot.
        if (uiState.pathNames.isNotEmpty()) {
            item {
                PathBar(viewModel = viewModel)
            }
        }

        // With no files the placeholder is the only body item, since the items call below adds
        // nothing for an empty list.
        if (uiState.files.isEmpty()) {
            item {
                EmptyFolder()
            }
        }

        // Keying by fid keeps each row's state with its file when the list changes. Two files with
        // the same fid would make LazyColumn throw on duplicate keys.
        items(
            items = uiState.files,
            key = { it.fid }
        ) { file ->
            FileItem(
                file = file,
                viewModel = viewModel
            )
        }
    }

    // In multi-select mode the button sits 104 dp up, 8 dp above the list's 96 dp clearance, so it
    // stays above the batch bar.
    ScrollToTopButton(
        listState = listState,
        modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(end = 16.dp, bottom = if (viewModel.multiSelectMode) 104.dp else 16.dp)
    )

    // The { it } offset is the bar's full height, so it slides in from just below the bottom edge
    // over 220 ms and leaves faster, in 180 ms.
    AnimatedVisibility(
        visible = viewModel.multiSelectMode,
        modifier = Modifier.align(Alignment.BottomCenter),
        enter = slideInVertically(animationSpec = tween(220)) { it } + fadeIn(animationSpec = tween(220)),
        exit = slideOutVertically(animationSpec = tween(180)) { it } + fadeOut(animationSpec = tween(180))
    ) {
        BatchActionsBar(
            viewModel = viewModel,
            batchInitialState = batchInitialState,
            showBatchActionsState = showBatchActionsState,
            showDeleteConfirmState = showDeleteConfirmState
        )
    }
}
