/*
 * Runs download tasks stored through DownloadDao on an IO scope, at most three at a time. enqueue
 * inserts a row and starts it. runTask handles .m3u8 URLs as HLS; for any other URL it probes the
 * size. A file of unknown size is streamed whole; otherwise the file is split into ranged chunks
 * under the cache directory, failed chunks are retried, and a server that ignores ranges gets a
 * single stream instead, before everything is merged into the saved file. Each task's Job is kept
 * in jobs so pause and remove can cancel it. Live speed figures go into stats, while the row holds
 * status and progress.
 */
package com.eldeza.app.data.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.eldeza.app.R
import com.eldeza.app.data.db.DownloadDao
import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.data.prefs.SettingsRepository
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Log tag; private, so visible only within this file.
 */
private const val TAG = "YunX-DL"

/** 启动时并行分片上限 */
internal const val STAGGER_CAP = 8

/** 多段之间启动间隔 */
internal const val STAGGER_MS = 25L

/** 单任务并行分片上限 */
internal const val RANGE_WORKERS_CAP = 8

/** Progress callback of one chunk worker: reports through [ProgressReporter]. */
internal fun chunkDownloadBlock(
    downloaded: AtomicLong, manager: DownloadManager, speedRecorder: DownloadManager.SpeedRecorder, task: DownloadTaskEntity,
    total: Long?, lastUpdate: AtomicLong, id: Long, effectiveWorkers: Int,
): suspend (Long) -> Unit = ProgressReporter(downloaded, manager, speedRecorder, task, total!!, lastUpdate, id, effectiveWorkers)::invoke

/** The app's own download manager: ranged chunks in parallel, one stream, or an HLS playlist. */
class DownloadManager(val context: Context, val dao: DownloadDao, private val settings: SettingsRepository) {
    internal val downloader = ChunkDownloader()
    /**
     * Keyed by task id; runTask removes its entry when the task ends.
     */
    internal val _stats = MutableStateFlow<Map<Long, DownloadStats>>(emptyMap())
    val stats: StateFlow<Map<Long, DownloadStats>> = _stats

    /** Bytes between two progress writes to the database. */
    internal val progressThrottle = 512L * 1024
    /**
     * SupervisorJob, so one failing task does not cancel the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * start fills each entry's deferred with the task's Job; the deferred lets pause wait for that
     * job.
     */
    private val jobs = ConcurrentHashMap<Long, CompletableDeferred<Job>>()
    /**
     * Three permits: a fourth started task waits inside its job, with its row still WAITING, until
     * another task ends.
     */
    private val taskSlots = Semaphore(3)

    /** Speed from the byte count, sampled at most every 500 ms; null between samples. */
    class SpeedRecorder {
        // Starts at construction, so the first sample covers the time since the recorder was made.
        private var lastTime = System.nanoTime()
        private var lastBytes = -1L

        @Synchronized
        fun onBytes(done: Long): Long? {
            val now = System.nanoTime()
            // The first call only sets the baseline, so the first speed returned counts bytes from
            // that call on.
            if (lastBytes < 0) lastBytes = done
            if (now - lastTime < 500_000_000) return null
            // Bytes per second. For example, 1,000,000 more bytes over 800 ms gives 1,000,000 ×
            // 1e9 / 8e8 = 1,250,000.
            val speed = (done - lastBytes) * 1_000_000_000 / (now - lastTime)
            lastBytes = done
            lastTime = now
            return speed
        }
    }

    init {
        // Notification channels exist only from Android 8.0 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)
                ?.createNotificationChannel(NotificationChannel("downloads", "下载", NotificationManager.IMPORTANCE_LOW))
        }
        // 上次进程结束时未完成的任务已无协程：改为暂停，继续时从已下载的分片接着下
        dao.tasks.value.filter { it.status == DownloadStatus.RUNNING || it.status == DownloadStatus.WAITING }
            .forEach { dao.updateStatus(it.id, DownloadStatus.PAUSED) }
    }

    /** Queues [url], saved as [name] (inside folder [directory] for a folder download); answers the task id. */
    suspend fun enqueue(url: String, name: String, headers: Map<String, String>? = null, directory: String? = null): Long {
        // The query string is dropped before the check, and the saved name switches to .ts. A URL
        // ending in video.m3u8?t=1 with the name video.m3u8 saves as video.ts, while the row keeps
        // the name as given.
        val saveName = if (url.substringBefore('?').endsWith(".m3u8", true)) name.removeSuffix(".m3u8") + ".ts" else name
        val dest = DownloadSaver.target(context, saveName, directory)
        // The thread count is read from settings at this point and stays with the task.
        val id = dao.insert(DownloadTaskEntity(url = url, fileName = name, savePath = dest.path, headers = headers, directory = directory, threads = settings.downloadThreads))
        start(id)
        return id
    }

    fun pause(id: Long) {
        // Removing the entry first makes a second pause of the same task return at once.
        val deferred = jobs.remove(id) ?: return
        scope.launch {
            with(PauseCanceller(deferred)) { invoke() }
            // Waiting for the job to end before writing PAUSED keeps runTask's own status writes
            // from landing after it.
            deferred.await().join()
            dao.updateStatus(id, DownloadStatus.PAUSED)
        }
    }

    fun resume(id: Long) {
        val task = dao.get(id) ?: return
        // Only paused or failed tasks restart; running, waiting and finished ones are left alone.
        if (task.status == DownloadStatus.PAUSED || task.status == DownloadStatus.FAILED) {
            dao.updateStatus(id, DownloadStatus.WAITING)
            start(id)
        }
    }

    suspend fun remove(id: Long, deleteLocal: Boolean) =
        RemoveAction(jobs.remove(id), deleteLocal, this, id) { _stats.update { it - id } }.run()

    /**
     * Holds one task's chunk files; runTask deletes the folder only after a success, so it
     * survives pauses and failures.
     */
    fun chunkDirOf(id: Long) = File(context.cacheDir, "chunks/$id")

    /** Whether the calling task is still running; false once it is paused or removed. */
    suspend fun isTaskActive() = coroutineContext.isActive

    fun notifyProgress(name: String, done: Long, total: Long) {
        // Percent of bytes done: 250 of 1,000 gives 25. With no known total, the bar is shown as
        // indeterminate.
        val percent = if (total > 0) (done * 100 / total).toInt() else 0
        val notification = NotificationCompat.Builder(context, "downloads").setSmallIcon(R.drawable.ic_app)
            .setContentTitle(name).setProgress(100, percent, total <= 0).setOnlyAlertOnce(true).build()
        // The notification id comes from the name, so tasks with the same name share one
        // notification.
        context.getSystemService(NotificationManager::class.java)?.notify(name.hashCode(), notification)
    }

    private fun start(id: Long) {
        val deferred = CompletableDeferred<Job>()
        jobs[id] = deferred
        // Lazy, so the deferred holds this job before the job can run or finish.
        val job = scope.launch(start = CoroutineStart.LAZY) { taskSlots.withPermit { runTask(id) } }
        // The two-argument remove clears the entry only if it still holds this deferred, so a
        // newer start of the same id keeps its own entry.
        job.invokeOnCompletion { jobs.remove(id, deferred) }
        deferred.complete(job)
        job.start()
    }

    private suspend fun runTask(id: Long) {
        val task = dao.get(id) ?: return
        dao.updateStatus(id, DownloadStatus.RUNNING)
        try {
            val dest = File(task.savePath).apply { parentFile?.mkdirs() }
            if (task.url.substringBefore('?').endsWith(".m3u8", true)) runHls(task, dest) else runFile(task, dest)
            // The finished size is read from the saved file and used for both downloaded and
            // total.
            dao.updateProgress(id, DownloadStatus.DONE, dest.length(), dest.length())
            chunkDirOf(id).deleteRecursively()
        } catch (e: CancellationException) {
            // Rethrown so that a pause or a removal is not recorded as a failure.
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "runTask: id=$id failed", e)
            // The error text falls back to the exception's class name when the exception has no
            // message.
            dao.updateStatus(id, DownloadStatus.FAILED, e.message ?: e.javaClass.simpleName)
        } finally {
            // Runs on success, failure and cancellation alike.
            _stats.update { it - id }
        }
    }

    private suspend fun runFile(task: DownloadTaskEntity, dest: File) = coroutineScope {
        val id = task.id
        val total = downloader.probe(task.url, task.headers)
        // A null size means the length is unknown, so the file comes in one stream; folder
        // downloads get a different progress reporter from single files.
        if (total == null) {
            val downloaded = AtomicLong(0)
            val progress: suspend (Long) -> Unit = if (task.directory == null) StreamDownloadProgress(downloaded, this@DownloadManager, id, task)::invoke
            else StreamDownloadSilentProgress(downloaded, this@DownloadManager, id)::invoke
            downloader.stream(task.url, task.headers, dest, false, progress)
            return@coroutineScope
        }
        // An empty file needs no requests.
        if (total == 0L) return@coroutineScope dest.writeBytes(ByteArray(0))
        // The thread count is clamped to the range 1 to RANGE_WORKERS_CAP.
        val workers = task.threads.coerceIn(1, RANGE_WORKERS_CAP)
        val chunkSize = (total + workers - 1) / workers
        // For example, 9 bytes with 4 threads gives chunkSize (9+3)/4 = 3 and chunkCount (9+2)/3 =
        // 3, so the chunks cover bytes 0–2, 3–5 and 6–8. Rounding up can give fewer chunks than
        // threads.
        val chunkCount = ((total + chunkSize - 1) / chunkSize).toInt()
        val chunkDir = chunkDirOf(id).apply { mkdirs() }
        val parts = List(chunkCount) { File(chunkDir, "part_$it") }
        // Chunks left by a paused run are gone on with, not fetched again.
        val downloaded = AtomicLong(parts.sumOf { it.length() })
        val fallback = AtomicBoolean(false)
        val results = arrayOfNulls<ChunkResult>(chunkCount)
        val failReason = AtomicReference<String?>(null)
        val ok = runTaskAllOk(
            workers, chunkCount, fallback, results, AtomicInteger(0), Semaphore(minOf(workers, STAGGER_CAP)), chunkSize, total,
            this@DownloadManager, id, task, chunkDir, task.headers, failReason, downloaded, SpeedRecorder(), AtomicLong(downloaded.get()),
        )
        // The retry pass runs only when the first pass was not all OK and has not switched to the
        // single-stream fallback.
        if (!ok && !fallback.get()) {
            for (idx in results.indices) {
                var result = results[idx]
                repeat(RANGE_RETRIES) {
                    // A chunk that came back OK or RANGE_IGNORED is not fetched again; each
                    // remaining chunk gets up to RANGE_RETRIES tries.
                    if (result == null || result == ChunkResult.FAILED) {
                        val start = idx * chunkSize
                        result = try {
                            // The last byte is clamped to total - 1, so the final chunk may be
                            // shorter than the others.
                            downloader.downloadChunk(id, task.url, start, minOf(start + chunkSize, total) - 1, parts[idx], task.headers,
                                RunTaskRetryOkProgress(downloaded, this@DownloadManager, id, total, task)::invoke)
                        } catch (e: IOException) {
                            ChunkResult.FAILED
                        }
                    }
                }
                // Once its retries are spent, a chunk whose result is neither OK nor RANGE_IGNORED
                // fails the task, with failReason if one is set, or else a message naming the
                // chunk.
                if (result == ChunkResult.RANGE_IGNORED) fallback.set(true)
                else if (result != ChunkResult.OK) throw IOException(failReason.get() ?: "分片 ${idx + 1}/$chunkCount 下载失败")
            }
        }
        if (fallback.get()) {
            // The server ignores Range: the whole file in one stream.
            val full = File(chunkDir, "full").apply { delete() }
            downloader.stream(task.url, task.headers, full, false, SingleStreamFallbackProgress(AtomicLong(0), this@DownloadManager, id, total, task)::invoke)
            DownloadSaver.merge(listOf(full), dest)
        } else {
            // parts is in index order, so merging joins the byte ranges in sequence.
            DownloadSaver.merge(parts, dest)
        }
    }

    private suspend fun runHls(task: DownloadTaskEntity, dest: File) {
        var url = task.url
        var lines = downloader.fetchText(url, task.headers).lines().map(String::trim)
        // A master playlist: its first variant.
        if (lines.any { it.startsWith("#EXT-X-STREAM-INF") }) {
            // The variant's URI is resolved against the playlist URL, so relative paths work.
            url = URL(URL(url), lines.first { it.isNotEmpty() && !it.startsWith("#") }).toString()
            lines = downloader.fetchText(url, task.headers).lines().map(String::trim)
        }
        val progress = HlsProgressUpdater(AtomicLong(0), this, task.id, task)
        // Deleted first, because every segment is written into dest in order.
        dest.delete()
        // Lines that are not empty and do not start with # are segment URIs, each resolved against
        // the playlist URL.
        lines.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach {
            downloader.stream(URL(URL(url), it).toString(), task.headers, dest, true, progress::invoke)
        }
    }
}
