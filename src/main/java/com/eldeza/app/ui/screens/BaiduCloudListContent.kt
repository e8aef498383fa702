/*
 * Draws the current cloud directory as one scrolling list: a header, a back row when inside a
 * subfolder, an empty-folder hint, then one row per file. Each tap is routed to the view model,
 * depending on whether multi-select mode is on and whether the row is a folder; file actions also
 * open the sheet that the caller watches through showActionSheet.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.eldeza.app.ui.resolve.BackToParentItem
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.BaiduCloudUiState
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel

/**
 * 百度云盘页面列表内容。
 */
@Composable
fun BoxScope.BaiduCloudListContent(
    scrollBehavior: TopAppBarScrollBehavior,
    viewModel: BaiduCloudViewModel,
    listState: LazyListState,
    s: BaiduCloudUiState,
    onExit: () -> Unit,
    showActionSheet: MutableState<Boolean>,
) {
    // Padding is 16dp on every side; in multi-select mode only the bottom grows to 96dp, giving
    // 16/16/16/96.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .nestedScroll(scrollBehavior.nestedScrollConnection),
        state = listState,
        contentPadding = PaddingValues(
            horizontal = 16.dp,
            vertical = 16.dp,
        ).let { pv ->
            // 多选模式下底部留出操作栏的空间
            if (viewModel.multiSelectMode) PaddingValues(
                start = pv.calculateStartPadding(LayoutDirection.Ltr),
                top = pv.calculateTopPadding(),
                end = pv.calculateEndPadding(LayoutDirection.Ltr),
                bottom = 96.dp,
            ) else pv
        },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            HeaderItemContent(viewModel, s, onExit)
        }

        // Callers must pass the Loaded state, because any other subtype throws ClassCastException
        // here.
        val loaded = s as BaiduCloudUiState.Loaded
        // A non-empty pathNames means the list is below the root, so a back row is offered.
        if (loaded.pathNames.isNotEmpty()) {
            item {
                BackToParentItem(onBack = { viewModel.back() })
            }
        }

        // The hint still sits below the header and any back row.
        if (loaded.files.isEmpty()) {
            item {
                EmptyDirectoryHint()
            }
        }

        // Keying by fid lets animateItem follow moved rows, and every fid must be unique or the
        // list throws.
        items(loaded.files, key = { it.fid }) { file ->
            ShareFileRow(
                file = file,
                onClick = {
                    when {
                        // Multi-select is checked first, so tapping a folder in this mode toggles
                        // its selection instead of opening it.
                        viewModel.multiSelectMode -> viewModel.toggleSelect(file)
                        file.isdir -> viewModel.openFolder(file)
                        else -> {
                            // openActions runs before the flag is raised, so the sheet opens with
                            // this file already chosen.
                            viewModel.openActions(file)
                            showActionSheet.value = true
                        }
                    }
                },
                modifier = Modifier.animateItem(),
                onMoreClick = if (!viewModel.multiSelectMode && file.isdir) {
                    {
                        // Folders reach the action sheet only through this more button, because a
                        // plain tap opens them.
                        viewModel.openActions(file)
                        showActionSheet.value = true
                    }
                } else null,
                onLongClick = if (!viewModel.multiSelectMode) {
                    { viewModel.enterMultiSelect(file) }
                } else null,
                isSelected = file in viewModel.selected,
                isMultiSelectMode = viewModel.multiSelectMode,
            )
        }
    }
}
