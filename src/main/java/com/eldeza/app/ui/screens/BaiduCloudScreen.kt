/*
 * Builds the Baidu drive browser. BrowseScaffold supplies the top bar, back handling and sliding
 * selection bar, while the body switches on the view model's UI state. Dialog flags are created
 * here and passed down, so the list, action sheet and selection bar drive the same share, move,
 * delete and speed-limit dialogs. Downloads pass through maybeShowBaiduLimit. Unless the hint was
 * dismissed, the download lambda is parked in BaiduPendingDownload until BaiduLimitDialog runs or
 * drops it. One rows lambda renders folder lists for both the action sheet and the selection
 * dialogs.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.viewmodel.BaiduCloudUiState
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel

/** 百度网盘页面：顶栏、状态内容和多选操作栏。 */
@Composable
fun BaiduCloudScreen(viewModel: BaiduCloudViewModel, onExit: () -> Unit) {
    // Observing uiState as State makes the screen recompose whenever the view model publishes a
    // new state.
    val uiState = viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val showActionSheet = remember { mutableStateOf(false) }
    // Only this flag uses rememberSaveable, so "don't remind again" survives configuration
    // changes. The other flags reset to false or null.
    val limitHintDismissed = rememberSaveable { mutableStateOf(false) }
    // Holds the tag of the download awaiting the limit hint: "batch" or a file's fid. It is null
    // when none is pending.
    val pendingBaiduDownload = remember { mutableStateOf<String?>(null) }
    val showBaiduLimitDialog = remember { mutableStateOf(false) }
    val showShare = remember { mutableStateOf(false) }
    val showMove = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }

    // The selection bar receives the same limit and dialog flags as the body, so batch downloads
    // and actions reuse those dialogs.
    BrowseScaffold("百度网盘", viewModel, onExit, bar = {
        BaiduCloudSelectionBarContent(
            viewModel, limitHintDismissed, pendingBaiduDownload, showBaiduLimitDialog,
            showShare, showMove, showDeleteConfirm,
        ).invoke(this)
    }) {
        // The content lambda receives the scaffold's scroll behavior as it, and that behavior is
        // passed on to the list.
        BaiduCloudScreenContent(
            uiState, onExit, viewModel, listState, it, showActionSheet, limitHintDismissed,
            pendingBaiduDownload, showBaiduLimitDialog, showShare, showMove, showDeleteConfirm,
        ).invoke()
    }
}

/** 按状态显示：加载中 / 错误 + 重试 / 文件列表及其弹窗。 */
@Composable
internal fun BaiduCloudScreenBody(
    state: BaiduCloudUiState,
    onExit: () -> Unit,
    cloudViewModel: BaiduCloudViewModel,
    listState: LazyListState,
    scrollBehavior: TopAppBarScrollBehavior,
    showActionSheet: MutableState<Boolean>,
    limitHintDismissed: MutableState<Boolean>,
    pendingBaiduDownload: MutableState<String?>,
    showBaiduLimitDialog: MutableState<Boolean>,
    showShare: MutableState<Boolean>,
    showMove: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // Loading shows a spinner. Error shows the message, and retry calls reload. Loaded shows the
    // list plus any open dialogs.
    when (state) {
        BaiduCloudUiState.Loading -> LoadingContent()
        is BaiduCloudUiState.Error -> BrowseError(state.message) { cloudViewModel.reload() }
        is BaiduCloudUiState.Loaded -> {
            // Pull-to-refresh shows the spinner from the view model's isLoading, not from the UI
            // state, so a refresh keeps the current list visible.
            PullToRefreshBox(isRefreshing = cloudViewModel.isLoading, onRefresh = { cloudViewModel.refresh() }) {
                BaiduCloudListContent(scrollBehavior, cloudViewModel, listState, state, onExit, showActionSheet)
            }
            // Renders a folder list as lazy items keyed by fid. LazyColumn requires unique keys,
            // so two folders with the same fid would fail.
            val rows: LazyListScope.(List<ShareFile>) -> Unit = { folders ->
                items(
                    count = folders.size,
                    key = BaiduMoveSheetKeyAt({ it.fid }, folders),
                    contentType = BaiduMoveSheetContentTypeAt(BaiduMoveSheetDefaultKey, folders),
                ) { BaiduMoveSheetItemContent(folders, cloudViewModel).invoke(this, it) }
            }
            // 单个文件的操作菜单：下载也要先过限速提示
            val target = cloudViewModel.actionTarget
            // The sheet needs both the flag and a non-null actionTarget. Reading target into a
            // local gives a smart cast, and the lambdas keep that file even if actionTarget
            // changes.
            if (showActionSheet.value && target != null) {
                // A single-file download is tagged with the file's fid and still goes through the
                // speed-limit hint.
                FileActionSheet(cloudViewModel, target, onDownload = {
                    maybeShowBaiduLimit(
                        limitHintDismissed, pendingBaiduDownload, showBaiduLimitDialog, listOf(target), target.fid,
                    ) { cloudViewModel.download(listOf(target)) }
                }, rows = rows) { showActionSheet.value = false }
            }
            // The share, move and delete dialogs of the selection bar render here, driven by their
            // flags.
            SelectionDialogs(cloudViewModel, showShare, showMove, showDeleteConfirm, rows)
            // The limit dialog shows whenever maybeShowBaiduLimit set its flag, whether the
            // download came from the sheet or from the selection bar.
            if (showBaiduLimitDialog.value) {
                BaiduLimitDialog(limitHintDismissed, pendingBaiduDownload, showBaiduLimitDialog)
            }
        }
    }
}

/** 列表头：当前文件夹、路径与数量；多选时有全选和取消。 */
@Composable
internal fun HeaderItemContent(viewModel: BaiduCloudViewModel, state: BaiduCloudUiState, onExit: () -> Unit) {
    // The unchecked cast throws for any state other than Loaded, so this may only be called with
    // Loaded content.
    val loaded = state as BaiduCloudUiState.Loaded
    // The title falls back to "全部文件" (all files) at the root. The info for pathNames [a, b] with 3
    // files reads "/a/b · 3 项", and at the root it reads "/ · 3 项". The toggle reads "取消全选"
    // (deselect all) when the selection count equals the file count.
    FolderHeader(
        viewModel,
        loaded.pathNames.lastOrNull() ?: "全部文件",
        "/" + loaded.pathNames.joinToString("/") + " · ${loaded.files.size} 项",
    ) { Text(if (viewModel.selected.size == loaded.files.size) "取消全选" else "全选") }
}

/**
 * The empty-folder hint with Baidu's text ("this folder is empty").
 */
@Composable
internal fun EmptyDirectoryHint() = EmptyFolder("此文件夹为空")

/** 等待限速提示确认的下载。 */
private object BaiduPendingDownload {
    // Holds the lambda outside Compose state because MutableState here carries only the tag. It is
    // process-wide and holds one pending download, so a second prompt before closing replaces the
    // first.
    var download: (() -> Unit)? = null
}

/**
 * 下载前的限速提示：已选择不再提示时直接下载，否则记下待下载的 [tag]（"batch" 或文件 fid）并弹出提示。
 */
internal fun maybeShowBaiduLimit(
    limitHintDismissed: MutableState<Boolean>,
    pendingBaiduDownload: MutableState<String?>,
    showBaiduLimitDialog: MutableState<Boolean>,
    files: List<ShareFile>,
    tag: String,
    download: () -> Unit,
) {
    // An empty file list neither downloads nor prompts.
    if (files.isEmpty()) return
    // Once the hint has been dismissed, the download starts at once and no tag is recorded.
    if (limitHintDismissed.value) {
        download()
        return
    }
    // The lambda is stored before the dialog flag is raised, so the dialog always finds it when it
    // shows.
    BaiduPendingDownload.download = download
    pendingBaiduDownload.value = tag
    showBaiduLimitDialog.value = true
}

@Composable
private fun BaiduLimitDialog(
    limitHintDismissed: MutableState<Boolean>,
    pendingBaiduDownload: MutableState<String?>,
    showBaiduLimitDialog: MutableState<Boolean>,
) {
    // close takes and clears the parked lambda, clears the tag and hides the dialog, then runs the
    // download only when run is true. Clearing comes first, so a stale lambda is never left
    // behind. Outside taps and cancel pass false.
    fun close(run: Boolean) {
        val download = BaiduPendingDownload.download
        BaiduPendingDownload.download = null
        pendingBaiduDownload.value = null
        showBaiduLimitDialog.value = false
        if (run) download?.invoke()
    }
    AlertDialog(
        onDismissRequest = { close(false) },
        title = { Text("下载提示") },
        text = { Text("百度网盘对非会员限制下载速度，下载可能较慢。") },
        confirmButton = { TextButton(onClick = { close(true) }) { Text("继续下载") } },
        dismissButton = {
            Row {
                // "Don't remind again" (不再提示) sets the saveable flag before continuing, so later
                // downloads skip the dialog.
                TextButton(onClick = {
                    limitHintDismissed.value = true
                    close(true)
                }) { Text("不再提示") }
                TextButton(onClick = { close(false) }) { Text("取消") }
            }
        },
    )
}
