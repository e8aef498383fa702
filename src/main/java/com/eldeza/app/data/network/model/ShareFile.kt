package com.eldeza.app.data.network.model

/** A file or folder of a drive or of a share; fid is its id on the server. */
data class ShareFile(val fid: String, val name: String, val isdir: Boolean, val size: Long = 0) {
    val id: String get() = fid
    val kind: String get() = if (isdir) "folder" else "file"
}

data class QuotaInfo(val total: Long, val used: Long)
