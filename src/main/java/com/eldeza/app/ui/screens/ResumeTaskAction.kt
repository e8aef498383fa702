/*
 * Resume counterpart of the pause action: invoking it asks the view model to resume the captured
 * task by id.
 */
package com.eldeza.app.ui.screens

import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.ui.viewmodel.DownloadViewModel

internal class ResumeTaskAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTaskEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.resume(task.id)
    }
}
