/*
 * Builds the bar shown while items are multi-selected, with the selected count and four actions.
 * Download calls the view model at once. Share and move act only through the state they share with
 * the caller: they set the batchInitial step and then raise showBatchActions. Delete only raises
 * the showDeleteConfirm flag. The MutableState holders are passed in, so the caller owns them and
 * reacts when they change.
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
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

internal class MultiSelectBarContent(
   private val viewModel: QuarkCloudViewModel,
   private val batchInitial: MutableState<BatchStep>,
   private val showBatchActions: MutableState<Boolean>,
   private val showDeleteConfirm: MutableState<Boolean>,
) {
   @Composable
   fun invoke(scope: AnimatedVisibilityScope) {
      // Remembered without keys, so the same lambda is reused on every recomposition; it sets the
      // step before opening the batch actions, so whatever reads the flag already finds the
      // matching step.
      val onShare: () -> Unit = remember {
            {
               setBatchInitial(batchInitial, BatchStep.SHARE)
               setShowBatchActions(showBatchActions, true)
            }
         }
      val onMove: () -> Unit = remember {
            {
               setBatchInitial(batchInitial, BatchStep.MOVE)
               setShowBatchActions(showBatchActions, true)
            }
         }
      // Keyed on viewModel, so a different view model gets a new lambda instead of one still
      // calling the old instance.
      val onDownload: () -> Unit = remember(viewModel) {
         { viewModel.downloadSelected() }
      }
      // Deletion is not done here; the delete action only raises the confirmation flag.
      val onDelete: () -> Unit =
         remember { { setShowDeleteConfirm(showDeleteConfirm, true) } }
      // The count is read from viewModel.selected on each recomposition; delete is drawn in the
      // error colour, the other three actions in primary.
      MultiSelectBar(
         count = viewModel.selected.size,
         actions = listOf(
            MultiSelectAction(
               "下载",
               Icons.Outlined.Download,
               MaterialTheme.colorScheme.primary,
               onDownload
            ),
            MultiSelectAction(
               "分享",
               Icons.Outlined.Share,
               MaterialTheme.colorScheme.primary,
               onShare
            ),
            MultiSelectAction(
               "移动",
               Icons.Outlined.DriveFileMove,
               MaterialTheme.colorScheme.primary,
               onMove
            ),
            MultiSelectAction(
               "删除",
               Icons.Outlined.Delete,
               MaterialTheme.colorScheme.error,
               onDelete
            )
         )
      )
   }
}
