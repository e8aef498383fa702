/*
 * Removes a download by cancelling and awaiting its job if one was supplied, optionally deleting
 * the saved file, and then dropping the database row and chunk directory before running the
 * optional cleanup.
 */
package com.eldeza.app.data.download

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin

internal class RemoveAction(private val deferred: CompletableDeferred<Job>?, private val deleteLocal: Boolean, private val manager: DownloadManager, private val id: kotlin.Long, private val cleanup: (suspend () -> Unit)?) {
    suspend fun run() {
        // 先结束下载，再删本地文件、库记录与分片目录。
        deferred?.await()?.cancelAndJoin()
        if (deleteLocal) {
            // The save path is read here because the row is deleted on the next step.
            manager.dao.get(id)?.savePath?.let { DownloadSaver.delete(manager.context, it) }
        }
        manager.dao.delete(id)
        manager.chunkDirOf(id).deleteRecursively()
        cleanup?.let { runCatching { it() } } // 清理中的异常被忽略
    }
}
