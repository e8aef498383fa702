/*
 * Performs blocking HTTP transfers over HttpURLConnection: probing a size with a one-byte range
 * request, reading a text body, streaming a whole body to a file, and fetching one byte range into
 * a part file. Every request goes through open, which sets timeouts, caller headers and an
 * optional Range header, and each connection is disconnected in a finally block. Bodies are
 * written by copy, which reports each written byte count to onProgress. downloadChunk takes its
 * resume point from the part file's current length, so that file must hold only bytes of its
 * chunk.
 */
package com.eldeza.app.data.download

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

private const val TAG = "YunX-DL"
// 256 KB
private const val BUFFER_SIZE = 256 * 1024
// リトライ回数
private const val CHUNK_RETRIES = 3
internal const val RANGE_RETRIES = 4

/** HTTP transfers of the download manager; blocking calls, run on the IO dispatcher. */
internal class ChunkDownloader {

    private fun open(url: String, headers: Map<String, String>?, range: String? = null): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 15_000
            readTimeout = 30_000
            headers?.forEach { (k, v) -> setRequestProperty(k, v) }
            range?.let { setRequestProperty("Range", it) }
        }

    /** The file's size, or null when the server does not tell it. */
    fun probe(url: String, headers: Map<String, String>?): Long? {
        // Asking for bytes 0-0 makes a range-capable server answer 206 with a Content-Range such
        // as bytes 0-0/5000, whose part after the slash is the total 5000, while a server ignoring
        // ranges answers 200 with the full length.
        val conn = open(url, headers, "bytes=0-0")
        try {
            return when (conn.responseCode) {
                206 -> conn.getHeaderField("Content-Range")?.substringAfter('/')?.toLongOrNull()
                200 -> conn.contentLengthLong.takeIf { it >= 0 }
                else -> throw IOException("HTTP ${conn.responseCode}")
            }
        } finally {
            conn.disconnect()
        }
    }

    fun fetchText(url: String, headers: Map<String, String>?): String {
        val conn = open(url, headers)
        try {
            if (conn.responseCode != 200) throw IOException("HTTP ${conn.responseCode}")
            return conn.inputStream.use { it.reader().readText() }
        } finally {
            conn.disconnect()
        }
    }

    private suspend fun copy(input: InputStream, out: File, append: Boolean, onProgress: suspend (Long) -> Unit) {
        val buffer = ByteArray(BUFFER_SIZE)
        FileOutputStream(out, append).use { o ->
            while (true) {
                // Checked before every read, so a cancelled coroutine stops between buffers.
                coroutineContext.ensureActive()
                val n = input.read(buffer)
                if (n < 0) break
                o.write(buffer, 0, n)
                onProgress(n.toLong())
            }
        }
    }

    /** The whole body of [url] into [out], appended when [append]. */
    suspend fun stream(url: String, headers: Map<String, String>?, out: File, append: Boolean, onProgress: suspend (Long) -> Unit) {
        val conn = open(url, headers)
        try {
            if (conn.responseCode != 200) throw IOException("HTTP ${conn.responseCode}")
            conn.inputStream.use { copy(it, out, append, onProgress) }
        } finally {
            conn.disconnect()
        }
    }

    /**
     * Bytes start..end of [url] into [part], going on from what [part] already holds; each try
     * that breaks off is retried, up to CHUNK_RETRIES tries.
     */
    suspend fun downloadChunk(
        id: Long, url: String, start: Long, end: Long, part: File, headers: Map<String, String>?, onProgress: suspend (Long) -> Unit,
    ): ChunkResult {
        var error: IOException? = null
        repeat(CHUNK_RETRIES) {
            // Example: start 1000, end 1999 and a part holding 400 bytes give from 1400; once the
            // part holds 1000 bytes, from is 2000, which is past end, so the chunk is done.
            val from = start + part.length()
            if (from > end) return ChunkResult.OK
            try {
                val conn = open(url, headers, "bytes=$from-$end")
                try {
                    when (conn.responseCode) {
                        // A 200 means the server sent the whole file instead of the range, so
                        // nothing is copied and the caller learns that ranges are not honoured.
                        200 -> return ChunkResult.RANGE_IGNORED
                        206 -> conn.inputStream.use { copy(it, part, true, onProgress) }
                        else -> throw IOException("HTTP ${conn.responseCode}")
                    }
                } finally {
                    conn.disconnect()
                }
            } catch (e: IOException) {
                Log.w(TAG, "downloadChunk: id=$id $start-$end ${e.message}")
                // Only the last failure is kept, and the next try resumes from whatever bytes
                // reached the file.
                error = e
            }
        }
        // The last try may have completed the chunk with no further loop pass to see it.
        if (start + part.length() > end) return ChunkResult.OK
        throw error ?: IOException("分片未完整")
    }
}
