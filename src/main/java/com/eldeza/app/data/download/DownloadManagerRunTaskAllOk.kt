/*
 * Downloads a file as byte ranges in parallel. Worker coroutines on the IO dispatcher take chunk
 * indexes from the shared counter nextIdx, pass through sem, and write each range to its own part
 * file in chunkDir. Each chunk's outcome is stored in results at its index, and failReason keeps
 * the first failure message. When a chunk reports that the server ignored the range, fallback is
 * set and the workers stop taking chunks. The caller must pass a non-null total, a results array
 * of chunkCount slots and a counter that starts at 0.
 */
package com.eldeza.app.data.download

import android.util.Log
import com.eldeza.app.data.db.DownloadTaskEntity
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun CoroutineScope.runTaskAllOk(
    effectiveWorkers: Int,
    chunkCount: Int,
    fallback: AtomicBoolean,
    results: Array<ChunkResult?>,
    nextIdx: AtomicInteger,
    sem: kotlinx.coroutines.sync.Semaphore,
    chunkSize: Long,
    total: Long?,
    manager: DownloadManager,
    id: Long,
    task: DownloadTaskEntity,
    chunkDir: File,
    headers: Map<String, String>?,
    failReason: AtomicReference<String?>,
    downloaded: AtomicLong,
    speedRecorder: DownloadManager.SpeedRecorder,
    lastUpdate: AtomicLong
): Boolean {
    // Never starts more workers than there are chunks: 8 workers and 3 chunks give 3 coroutines.
    val workerCount = effectiveWorkers.coerceAtMost(chunkCount)
    val workers = List(workerCount) {
        async(Dispatchers.IO) {
            while (!fallback.get()) {
                // getAndIncrement hands each index to exactly one worker, so no chunk is
                // downloaded twice.
                val idx = nextIdx.getAndIncrement()
                if (idx >= chunkCount) break
                // 错开各分片的启动：第 k 块请求前等待 25 * min(k, 8) 毫秒
                if (idx > 0) {
                    delay(STAGGER_MS * idx.coerceAtMost(STAGGER_CAP))
                }
                sem.withPermit {
                    // Checks fallback again because another worker may have set it while this one
                    // was delayed or waiting for a permit.
                    if (fallback.get()) return@withPermit
                    val start = idx * chunkSize
                    // With chunkSize 100 and total 250, index 2 gives start 200 and end min(299,
                    // 249) = 249, so the last range stops at the final byte.
                    val end = min(start + chunkSize - 1, total!! - 1)
                    val result = try {
                        manager.downloader.downloadChunk(
                            id, task.url, start, end,
                            File(chunkDir, "part_$idx"), headers,
                            chunkDownloadBlock(downloaded, manager, speedRecorder, task, total, lastUpdate, id, effectiveWorkers)
                        )
                    } catch (e: CancellationException) {
                        // Rethrows cancellation so it stops the coroutine instead of being
                        // recorded as a chunk failure.
                        throw e
                    } catch (e: Exception) {
                        // 记录首个失败分片的异常原因
                        val msg = e.message ?: e.javaClass.simpleName
                        // compareAndSet keeps only the first message, so later failures cannot
                        // replace it.
                        failReason.compareAndSet(null, "分片 ${idx + 1}/$chunkCount：$msg")
                        ChunkResult.FAILED
                    }
                    results[idx] = result
                    when (result) {
                        ChunkResult.RANGE_IGNORED -> {
                            fallback.compareAndSet(false, true)
                            Log.w("YunX-DL", "runTask: id=$id 分片${idx + 1} 检测到服务器忽略Range，准备回退单流")
                        }
                        ChunkResult.FAILED -> {
                            failReason.compareAndSet(null, "分片 ${idx + 1}/$chunkCount 下载失败")
                        }
                        else -> {}
                    }
                }
            }
        }
    }
    workers.awaitAll()
    // A slot left null because its chunk was skipped after fallback also makes the all-OK check
    // fail.
    return !fallback.get() && results.all { it == ChunkResult.OK }
}
