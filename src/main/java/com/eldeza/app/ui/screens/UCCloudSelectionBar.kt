/*
 * Gives MultiSelectBar the number of selected entries and a fixed list of actions. Only download
 * acts at once, through downloadSelected. Share, move and delete only set flags that the caller
 * reads, and move first asks the view model for the root of the folder picker. As an extension on
 * AnimatedVisibilityScope, it can only be called inside animated-visibility content.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.eldeza.app.ui.items.MultiSelectAction
import com.eldeza.app.ui.items.MultiSelectBar
import com.eldeza.app.ui.viewmodel.UCCloudViewModel

/**
 * 选择模式下的操作条：下载 / 分享 / 移动 / 删除 4 个按钮。
 *
 * [showShare] / [showMove] / [showDeleteConfirm] 由调用方持有，按钮只负责把对应弹窗打开。
 */
@Composable
internal fun AnimatedVisibilityScope.UCCloudSelectionBar(
    viewModel: UCCloudViewModel,
    showShare: MutableState<Boolean>,
    showMove: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // The count is read from the view model's selection on every recomposition and passed through
    // unchanged, so it can be 0.
    val count = viewModel.selected.size
    MultiSelectBar(
        count,
        listOf(
            MultiSelectAction("下载", Icons.Outlined.Download, MaterialTheme.colorScheme.primary) {
                viewModel.downloadSelected()
            },
            MultiSelectAction("分享", Icons.Outlined.Share, MaterialTheme.colorScheme.primary) {
                showShare.value = true
            },
            MultiSelectAction("移动", Icons.Outlined.DriveFileMove, MaterialTheme.colorScheme.primary) {
                // This runs before the flag is set, so the root listing is requested before the
                // move sheet becomes visible.
                viewModel.openMoveRoot()
                showMove.value = true
            },
            MultiSelectAction("删除", Icons.Outlined.Delete, MaterialTheme.colorScheme.error) {
                // Nothing is deleted here; this only opens the confirmation dialog.
                showDeleteConfirm.value = true
            },
        )
    )
}
