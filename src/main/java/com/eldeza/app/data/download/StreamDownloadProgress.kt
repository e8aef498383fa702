/*
 * Progress callback that sums chunk bytes into a shared counter and, while the task is active,
 * stores that sum and shows it in the notification.
 */
package com.eldeza.app.data.download

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import java.util.concurrent.atomic.AtomicLong

class StreamDownloadProgress(
    private val downloaded: AtomicLong,
    private val manager: DownloadManager,
    private val id: Long,
    private val task: DownloadTaskEntity,
) {
    suspend operator fun invoke(bytes: Long) {
        val current = downloaded.addAndGet(bytes)
        if (!manager.isTaskActive()) return
        // This class holds no total, so 0L is sent to both the database row and the notification.
        manager.dao.updateProgress(id, DownloadStatus.RUNNING, current, 0L)
        manager.notifyProgress(task.fileName, current, 0L)
    }
}
