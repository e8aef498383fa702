/*
 * Renders one directory's group of download tasks in a lazy list item, sending pause and resume
 * straight to the view model. Delete only records the chosen task in a shared mutable state for
 * the caller to act on.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.data.download.DownloadStats
import com.eldeza.app.ui.viewmodel.DownloadViewModel

internal class DirectoryItemContent(
    private val directoryName: String,
    private val subTasks: List<DownloadTaskEntity>,
    private val viewModel: DownloadViewModel,
    private val runtimeStats: State<Map<Long, DownloadStats>>,
    private val waitingDeleteTask: MutableState<DownloadTaskEntity?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Reading runtimeStats.value during composition subscribes this item to it, so the group
        // redraws whenever the stats map changes.
        DirectoryDownloadGroup(
            directoryName = directoryName,
            items = subTasks,
            runtimeStats = runtimeStats.value,
            onPause = viewModel::pause,
            onResume = viewModel::resume,
            onDelete = { waitingDeleteTask.value = it },
        )
    }
}
