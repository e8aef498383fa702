/*
 * Builds the multi-select action bar for the view model's current selection, showing the selection
 * size and four actions. Download goes through maybeShowBaiduLimit, which receives the limit-hint
 * and pending-download states, the selection, a "batch" tag and downloadSelected as its trailing
 * lambda. Share and delete only set their flags to true. Move first calls openMoveRoot on the view
 * model and then raises showMove. The bar itself opens no dialogs; it only writes the shared flags
 * that other code reads.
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
import androidx.compose.runtime.remember

import com.eldeza.app.ui.items.MultiSelectAction
import com.eldeza.app.ui.items.MultiSelectBar
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel

/** AnimatedVisibility content showing the multi-select action bar; writes [showShare], [showMove], [showDeleteConfirm]. */
internal class BaiduCloudSelectionBarContent(
    private val viewModel: BaiduCloudViewModel,
    private val limitHintDismissed: MutableState<Boolean>,
    private val pendingBaiduDownload: MutableState<String?>,
    private val showBaiduLimitDialog: MutableState<Boolean>,
    private val showShare: MutableState<Boolean>,
    private val showMove: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // The delete action uses the theme's error colour and the other three use primary.
        MultiSelectBar(
            count = viewModel.selected.size,
            actions = listOf(
                MultiSelectAction(
                    "下载",
                    Icons.Outlined.Download,
                    MaterialTheme.colorScheme.primary,
                    remember(viewModel) {
                        {
                            // viewModel.selected is read inside the click lambda, so the selection
                            // at click time is passed rather than the one seen when the lambda was
                            // remembered; the lambda is rebuilt only when viewModel changes.
                            maybeShowBaiduLimit(
                                limitHintDismissed,
                                pendingBaiduDownload,
                                showBaiduLimitDialog,
                                viewModel.selected,
                                "batch",
                            ) { viewModel.downloadSelected() }
                        }
                    },
                ),
                MultiSelectAction(
                    "分享",
                    Icons.Outlined.Share,
                    MaterialTheme.colorScheme.primary,
                    remember {
                        { showShare.value = true }
                    },
                ),
                MultiSelectAction(
                    "移动",
                    Icons.Outlined.DriveFileMove,
                    MaterialTheme.colorScheme.primary,
                    remember(viewModel) {
                        {
                            // openMoveRoot is called before showMove is set, so by the time the
                            // move sheet is flagged visible, the view model has already been asked
                            // to open the move root.
                            viewModel.openMoveRoot()
                            showMove.value = true
                        }
                    },
                ),
                MultiSelectAction(
                    "删除",
                    Icons.Outlined.Delete,
                    MaterialTheme.colorScheme.error,
                    remember {
                        { showDeleteConfirm.value = true }
                    },
                ),
            ),
        )
    }
}
