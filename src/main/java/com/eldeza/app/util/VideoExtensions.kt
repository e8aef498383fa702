/*
 * Decides from the lowercased extension whether a file is a video; folders and names with no dot
 * are never videos.
 */
package com.eldeza.app.util

import com.eldeza.app.data.network.model.ShareFile

/** 按扩展名判断视频文件。 */
object VideoExtensions {
    private val video = setOf("mp4", "mkv", "avi", "mov", "flv", "wmv", "m3u8", "ts", "webm", "rmvb")

    fun isVideoEntry(entry: ShareFile): Boolean =
        !entry.isdir && entry.name.substringAfterLast('.', "").lowercase() in video
}
