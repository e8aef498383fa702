/*
 * Outcome of one chunk fetch, as returned by ChunkDownloader.downloadChunk.
 */
package com.eldeza.app.data.download

internal enum class ChunkResult { OK, RANGE_IGNORED, FAILED }
