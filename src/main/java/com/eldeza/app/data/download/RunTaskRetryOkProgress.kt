/*
 * Progress callback that adds each chunk's byte count to a shared atomic counter, then records and
 * shows the running sum against a fixed total size.
 */
package com.eldeza.app.data.download

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import java.util.concurrent.atomic.AtomicLong

class RunTaskRetryOkProgress(
    private val downloaded: AtomicLong,
    private val manager: DownloadManager,
    private val id: Long,
    private val total: Long,
    private val task: DownloadTaskEntity,
) {
    suspend operator fun invoke(bytes: Long) {
        val current = downloaded.addAndGet(bytes)
        // Bytes are still counted when the task is inactive; only the database write and the
        // notification are skipped.
        if (!manager.isTaskActive()) return
        manager.dao.updateProgress(id, DownloadStatus.RUNNING, current, total)
        manager.notifyProgress(task.fileName, current, total)
    }
}
