package com.eldeza.app.data.download

/** Live figures of a running task, kept in memory only. */
data class DownloadStats(val bytesPerSec: Long, val etaMs: Long, val workers: Int)
