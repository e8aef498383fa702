/*
 * Adds each HLS byte count to the shared counter and passes the new running total to the database
 * and notification, giving 0 as the total size.
 */
package com.eldeza.app.data.download

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import java.util.concurrent.atomic.AtomicLong

internal class HlsProgressUpdater(private val downloaded: AtomicLong, private val manager: DownloadManager, private val id: kotlin.Long, private val task: DownloadTaskEntity) {
    /**
     * HLS 下载进度回调：累加已下载字节，并刷新数据库与通知（总大小记为 0）。
     * 不更新 [DownloadManager._stats]。
     */
    suspend operator fun invoke(bytes: Long) {
        // addAndGet returns the updated sum, so concurrent callers each report a total that
        // includes their own bytes.
        val total = downloaded.addAndGet(bytes)
        manager.dao.updateProgress(id, DownloadStatus.RUNNING, total, 0)
        manager.notifyProgress(task.fileName, total, 0)
    }
}
