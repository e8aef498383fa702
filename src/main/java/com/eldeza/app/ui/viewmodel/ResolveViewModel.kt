package com.eldeza.app.ui.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.data.network.model.ShareFile
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** A share link's files (`<drive host>/s/<code>`), and which of them are selected for download. */
class ResolveViewModel : ViewModel() {
    private val client = YunXApp.instance.client

    var drive by mutableStateOf<Drive?>(null)
        private set
    var code by mutableStateOf("")
        private set
    var pwd by mutableStateOf("")
        private set
    var files by mutableStateOf<List<ShareFile>>(emptyList())
        private set
    val selected = mutableStateListOf<ShareFile>()
    var loading by mutableStateOf(false)
        private set
    var message by mutableStateOf<String?>(null)
        private set

    /** Lists the share; an empty [pwd] falls back to the link's `?pwd=` query. */
    fun resolve(link: String, pwd: String) {
        files = emptyList()
        selected.clear()
        val (d, c) = parseLink(link) ?: run {
            drive = null
            message = "不支持的分享链接"
            return
        }
        drive = d
        code = c
        this.pwd = pwd.trim().ifEmpty { PWD.find(link)?.groupValues?.get(1).orEmpty() }
        message = null
        loading = true
        viewModelScope.launch {
            try {
                files = client.shareInfo(d, c, this@ResolveViewModel.pwd)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                message = e.message ?: "解析失败"
            } finally {
                loading = false
            }
        }
    }

    fun toggleSelect(file: ShareFile) = selected.toggle(file)

    /** Selects every file of the share, or none when all are selected. */
    fun toggleSelectAll() = selected.toggleAll(files)

    companion object {
        private val LINK = Regex("""(?:https?://)?([\w.-]+)/s/([\w-]+)""")
        private val PWD = Regex("""[?&]pwd=([^&#\s]+)""")

        /** The drive whose host the link names, and the share code; null for a link of no known drive. */
        fun parseLink(link: String): Pair<Drive, String>? {
            val m = LINK.find(link) ?: return null
            val host = m.groupValues[1].lowercase()
            val drive = Drive.entries.firstOrNull { it.host.substringAfter("://") == host } ?: return null
            return drive to m.groupValues[2]
        }
    }
}
