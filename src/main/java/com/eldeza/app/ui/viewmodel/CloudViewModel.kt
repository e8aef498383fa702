package com.eldeza.app.ui.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.data.network.DriveException
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.SnackbarController
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

/** Adds [item] to the selection, or takes it out when it is in. */
internal fun <T> MutableList<T>.toggle(item: T) {
    if (!remove(item)) add(item)
}

/** Selects every one of [all], or none when all are selected. */
internal fun <T> MutableList<T>.toggleAll(all: List<T>) {
    val wasAll = size == all.size
    clear()
    if (!wasAll) addAll(all)
}

/**
 * Browsing of one drive with the stored cookie: the folder walk, selection, and the actions on
 * files (download, share, move, delete, saving a share into the drive).
 */
abstract class CloudViewModel(val drive: Drive) : ViewModel() {
    protected val app = YunXApp.instance

    /** Folders opened from the root, the current one last. */
    val path = mutableStateListOf<ShareFile>()
    val pathNames get() = path.map { it.name }
    var files by mutableStateOf<List<ShareFile>>(emptyList())
        private set
    val selected = mutableStateListOf<ShareFile>()
    var multiSelectMode by mutableStateOf(false)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var hasMore by mutableStateOf(false)
        private set
    var loadingMore by mutableStateOf(false)
        private set

    /** The file whose action sheet is open. */
    var actionTarget by mutableStateOf<ShareFile?>(null)
    var shareLink by mutableStateOf<String?>(null)

    /** The move sheet: the files to move, and the folders walked in it. */
    private var moving = emptyList<ShareFile>()
    val movePath = mutableStateListOf<ShareFile>()
    var moveFolders by mutableStateOf<List<ShareFile>>(emptyList())
        private set

    private val _downloadQueued = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val downloadQueued: SharedFlow<Unit> = _downloadQueued

    protected open val pageSize = 100
    protected var password: String? = null
    private var page = 1
    private val dir get() = path.lastOrNull()?.fid ?: ""
    protected val cookie get() = app.db.accountNow(drive)?.cookie

    /** Shows the current folder's [files], null while loading, or the [error]. */
    protected abstract fun show(files: List<ShareFile>?, error: Exception?)

    private fun cookieOrThrow() = cookie ?: throw DriveException("未登录", 401)

    /** Loads the current folder's first page; [quiet] keeps the list shown meanwhile. */
    fun reload(quiet: Boolean = false) {
        viewModelScope.launch {
            isLoading = true
            if (!quiet) show(null, null)
            try {
                val (list, more) = app.client.list(drive, cookieOrThrow(), dir, 1, pageSize, password)
                page = 1
                files = list
                hasMore = more
                exitMultiSelect()
                show(list, null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                show(null, e)
            } finally {
                isLoading = false
            }
        }
    }

    fun refresh() = reload(quiet = true)

    fun loadMore() {
        if (!hasMore || loadingMore) return
        loadingMore = true
        viewModelScope.launch {
            try {
                val (list, more) = app.client.list(drive, cookieOrThrow(), dir, page + 1, pageSize, password)
                page++
                files = files + list
                hasMore = more
                show(files, null)
            } catch (e: Exception) {
                SnackbarController.show(e.message ?: "加载失败")
            } finally {
                loadingMore = false
            }
        }
    }

    fun openFolder(folder: ShareFile) {
        path.add(folder)
        reload()
    }

    fun back() {
        if (path.isEmpty()) return
        path.removeAt(path.lastIndex)
        reload()
    }

    fun openActions(file: ShareFile) {
        actionTarget = file
    }

    fun enterMultiSelect(file: ShareFile) {
        multiSelectMode = true
        selected.clear()
        selected.add(file)
    }

    fun toggleSelect(file: ShareFile) = selected.toggle(file)

    /** Selects every file of the folder, or none when all are selected. */
    fun toggleSelectAll() = selected.toggleAll(files)

    fun exitMultiSelect() {
        multiSelectMode = false
        selected.clear()
    }

    /** Runs [block] with the cookie; a refusal is shown in the snackbar. */
    private fun act(block: suspend (String) -> Unit) {
        viewModelScope.launch {
            try {
                block(cookieOrThrow())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                SnackbarController.show(e.message ?: "操作失败")
            }
        }
    }

    fun downloadSelected() {
        download(selected.toList())
        exitMultiSelect()
    }

    /** Queues the files; a folder becomes a folder download of every file inside it. */
    fun download(list: List<ShareFile>) = act { cookie -> queue(cookie, list) }

    private suspend fun queue(cookie: String, list: List<ShareFile>) {
        val headers = mapOf("Cookie" to cookie)
        suspend fun walk(folder: ShareFile, prefix: String, group: String) {
            var page = 1
            do {
                val (children, more) = app.client.list(drive, cookie, folder.fid, page++, pageSize, password)
                for (child in children) {
                    if (child.isdir) walk(child, "$prefix${child.name}/", group)
                    else app.downloadManager.enqueue(app.client.downloadUrl(drive, cookie, child.fid), prefix + child.name, headers, group)
                }
            } while (more)
        }
        for (file in list) {
            if (file.isdir) walk(file, "", file.name)
            else app.downloadManager.enqueue(app.client.downloadUrl(drive, cookie, file.fid), file.name, headers)
        }
        SnackbarController.show("已加入下载：${list.size} 项")
        _downloadQueued.tryEmit(Unit)
    }

    fun share(list: List<ShareFile>) = act { cookie ->
        shareLink = app.client.share(drive, cookie, list.map { it.fid })
        exitMultiSelect()
    }

    fun delete(list: List<ShareFile>) = act { cookie ->
        app.client.delete(drive, cookie, list.map { it.fid })
        reload(quiet = true)
    }

    fun openMoveRoot(files: List<ShareFile> = selected.toList()) {
        moving = files
        movePath.clear()
        loadMoveFolders()
    }

    fun openMoveFolder(folder: ShareFile) {
        movePath.add(folder)
        loadMoveFolders()
    }

    fun moveBack() {
        if (movePath.isEmpty()) return
        movePath.removeAt(movePath.lastIndex)
        loadMoveFolders()
    }

    private fun loadMoveFolders() = act { cookie ->
        moveFolders = app.client.list(drive, cookie, movePath.lastOrNull()?.fid ?: "", 1, 1000, password).first
            .filter { it.isdir && it !in moving }
    }

    /** Moves the files of [openMoveRoot] into the folder the move sheet shows. */
    fun moveHere() = act { cookie ->
        app.client.move(drive, cookie, moving.map { it.fid }, movePath.lastOrNull()?.fid ?: "")
        reload(quiet = true)
    }

    /** Saves files of share [code] into the drive's root, then queues them for download. */
    fun saveShare(code: String, pwd: String?, list: List<ShareFile>) = act { cookie ->
        val fids = app.client.save(drive, cookie, code, pwd, list.map { it.fid }, "")
        queue(cookie, list.zip(fids) { file, fid -> file.copy(fid = fid) })
        reload(quiet = true)
    }
}
