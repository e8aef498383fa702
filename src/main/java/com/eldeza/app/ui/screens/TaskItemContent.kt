/*
 * Renders the download task at one list index, passing only that task's stats entry, which is null
 * when the map has no entry for its id. Pause and resume are action objects bound to the task, and
 * delete only stores the task in shared state.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.data.download.DownloadStats
import com.eldeza.app.ui.viewmodel.DownloadViewModel

class TaskItemContent(
    private val items: List<DownloadTaskEntity>,
    private val viewModel: DownloadViewModel,
    private val runtimeStats: State<Map<Long, DownloadStats>>,
    private val waitingDeleteTask: MutableState<DownloadTaskEntity?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list access throws.
        val task = items[index]
        DownloadTaskItem(
            task = task,
            runtimeStats = runtimeStats.value[task.id],
            onPause = PauseTaskAction(viewModel, task),
            onResume = ResumeTaskAction(viewModel, task),
            onDelete = { waitingDeleteTask.value = task }
        )
    }
}
