/*
 * Adds each chunk to a shared byte counter and, while the task is active, updates only the
 * database row, posting no notification.
 */
package com.eldeza.app.data.download

import com.eldeza.app.data.db.DownloadStatus
import java.util.concurrent.atomic.AtomicLong

class StreamDownloadSilentProgress(
    private val downloaded: AtomicLong,
    private val manager: DownloadManager,
    private val id: Long,
) {
    suspend operator fun invoke(bytes: Long) {
        val current = downloaded.addAndGet(bytes)
        if (!manager.isTaskActive()) return
        // The total is always sent as 0L.
        manager.dao.updateProgress(id, DownloadStatus.RUNNING, current, 0L)
    }
}
