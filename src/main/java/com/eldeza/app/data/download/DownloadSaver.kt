package com.eldeza.app.data.download

import android.content.Context
import java.io.File

/** Where finished downloads are saved, and deleted from. */
object DownloadSaver {
    fun target(context: Context, name: String, directory: String?): File {
        val base = File(context.getExternalFilesDir(null) ?: context.filesDir, "Download")
        return File(if (directory != null) File(base, directory) else base, name)
    }

    /** Joins the chunk files, in order, into [dest]. */
    fun merge(parts: List<File>, dest: File) {
        dest.parentFile?.mkdirs()
        dest.outputStream().use { out -> parts.forEach { p -> p.inputStream().use { it.copyTo(out) } } }
    }

    fun delete(context: Context, path: String) {
        File(path).delete()
    }
}
