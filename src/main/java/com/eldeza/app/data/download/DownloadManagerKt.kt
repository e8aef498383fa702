package com.eldeza.app.data.download

/**
 * Log tag; private, so visible only within this file.
 */
private const val TAG = "YunX-DL"

/** 启动时并行分片上限 */
private const val STAGGER_CAP = 8

/** 多段之间启动间隔 */
private const val STAGGER_MS = 25L

/** 单任务并行分片上限 */
private const val RANGE_WORKERS_CAP = 8
