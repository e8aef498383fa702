/*
 * Adds each chunk to the whole-file counter and, while the task stays active, stores and notifies
 * the new sum out of the known total.
 */
package com.eldeza.app.data.download

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import java.util.concurrent.atomic.AtomicLong

class SingleStreamFallbackProgress(
    private val fullDownloaded: AtomicLong,
    private val manager: DownloadManager,
    private val id: Long,
    private val total: Long,
    private val task: DownloadTaskEntity,
) {
    suspend operator fun invoke(bytes: Long) {
        // Example: with the counter at 500, a 200-byte chunk gives current 700, which is reported
        // as 700 of total.
        val current = fullDownloaded.addAndGet(bytes)
        if (!manager.isTaskActive()) return
        manager.dao.updateProgress(id, DownloadStatus.RUNNING, current, total)
        manager.notifyProgress(task.fileName, current, total)
    }
}
