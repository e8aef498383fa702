package com.eldeza.app.data.download

private const val TAG = "YunX-DL"
// 256 KB
private const val BUFFER_SIZE = 256 * 1024
// リトライ回数
private const val CHUNK_RETRIES = 3
/**
 * Kept separate from CHUNK_RETRIES, so each retry count can be changed independently.
 */
private const val RANGE_RETRIES = 4
