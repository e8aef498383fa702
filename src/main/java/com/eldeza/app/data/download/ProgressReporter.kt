/*
 * Serves as the progress callback shared by one download's chunk coroutines. Each call adds its
 * bytes to a shared counter and publishes speed, ETA and worker count to the manager's stats when
 * the speed recorder yields a value. It then refreshes the notification and writes to the database
 * only when the throttle step is crossed or the download is done.
 */
package com.eldeza.app.data.download

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import kotlinx.coroutines.flow.update
import java.util.concurrent.atomic.AtomicLong

internal class ProgressReporter(private val downloaded: AtomicLong, private val manager: DownloadManager, private val speedRecorder: DownloadManager.SpeedRecorder, private val task: DownloadTaskEntity, private val totalBytes: kotlin.Long, private val lastUpdate: AtomicLong, private val id: kotlin.Long, private val effectiveWorkers: Int) {
    /**
     * 多线程各分片协程共享的进度回调：累加已下载字节，算速度/ETA 写入 _stats，并节流写库。
     */
    suspend operator fun invoke(bytes: Long) {
        val done = downloaded.addAndGet(bytes)
        // 任务已不活跃时丢弃回调。
        if (!manager.isTaskActive()) return
        // 有速度才算 ETA；速度为 0 时给 -1。
        val speed = speedRecorder.onBytes(done)
        if (speed != null) {
            // Speed is bytes per second, so 4,000,000 bytes left at 500,000 B/s gives 4,000,000 *
            // 1000 / 500,000 = 8000 ms.
            val eta = if (speed > 0) (totalBytes - done) * 1000 / speed else -1
            manager._stats.update {
                it + (id to DownloadStats(
                    bytesPerSec = speed,
                    etaMs = eta,
                    workers = effectiveWorkers
                ))
            }
        }
        manager.notifyProgress(task.fileName, done, totalBytes)
        // 节流：未跨够阈值且未满则不写库
        val last = lastUpdate.get()
        // If the throttle were 1,000,000 and the last write were at 3,000,000, a call reaching
        // 3,500,000 skips the database write, but a call reaching totalBytes always writes.
        if (done - last >= manager.progressThrottle || done >= totalBytes) {
            // Only the caller that wins the compare-and-set writes; a concurrent caller holding a
            // stale value skips this write, unless it holds the total.
            if (lastUpdate.compareAndSet(last, done) || done >= totalBytes) {
                manager.dao.updateProgress(id, DownloadStatus.RUNNING, done, totalBytes)
            }
        }
    }
}
