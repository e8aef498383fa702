/*
 * Gives the download screen the download manager's task list and stats, and hands pause, resume
 * and removal to the manager; removal is launched in viewModelScope so it runs as a coroutine.
 */
package com.eldeza.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.db.DownloadTaskEntity
import kotlinx.coroutines.launch

class DownloadViewModel : ViewModel() {
    private val manager = YunXApp.instance.downloadManager
    val tasks = manager.dao.tasks
    val stats = manager.stats

    fun pause(id: Long) = manager.pause(id)

    fun resume(id: Long) = manager.resume(id)

    fun delete(task: DownloadTaskEntity, deleteLocal: Boolean) {
        viewModelScope.launch { manager.remove(task.id, deleteLocal) }
    }
}
