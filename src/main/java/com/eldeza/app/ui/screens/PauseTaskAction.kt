/*
 * Wraps a pause request for one task as a reusable no-argument function that passes the task's id
 * to the view model when invoked.
 */
package com.eldeza.app.ui.screens

import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.ui.viewmodel.DownloadViewModel

// ==================== 动作闭包 ====================

internal class PauseTaskAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTaskEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.pause(task.id)
    }
}
