package com.eldeza.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.resolve.BackToParentItem
import com.eldeza.app.ui.viewmodel.BaiduCloudUiState
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel
import com.eldeza.app.ui.viewmodel.CloudViewModel

/** 百度网盘页面：顶栏、状态内容和多选操作栏。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BaiduCloudScreen(viewModel: BaiduCloudViewModel, onExit: () -> Unit) {
    val uiState = viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    val showActionSheet = remember { mutableStateOf(false) }
    val limitHintDismissed = rememberSaveable { mutableStateOf(false) }
    val pendingBaiduDownload = remember { mutableStateOf<String?>(null) }
    val showBaiduLimitDialog = remember { mutableStateOf(false) }
    val showShare = remember { mutableStateOf(false) }
    val showMove = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val goBack = browseBack(viewModel, onExit)

    LaunchedEffect(viewModel) { viewModel.reload() }
    BackHandler(onBack = goBack)
    Scaffold(topBar = { BrowseTopBar("百度网盘", scrollBehavior, goBack) }) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            BaiduCloudScreenContent(
                uiState, onExit, viewModel, listState, scrollBehavior, showActionSheet, limitHintDismissed,
                pendingBaiduDownload, showBaiduLimitDialog, showShare, showMove, showDeleteConfirm,
            ).invoke()
            AnimatedVisibility(
                visible = viewModel.multiSelectMode,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically { it } + fadeIn(),
                exit = slideOutVertically { it } + fadeOut(),
            ) {
                BaiduCloudSelectionBarContent(
                    viewModel, limitHintDismissed, pendingBaiduDownload, showBaiduLimitDialog,
                    showShare, showMove, showDeleteConfirm,
                ).invoke(this)
            }
        }
    }
}

/** 返回：先退出多选，再回上一级，根目录时离开。 */
internal fun browseBack(viewModel: CloudViewModel, onExit: () -> Unit): () -> Unit = {
    when {
        viewModel.multiSelectMode -> viewModel.exitMultiSelect()
        viewModel.path.isNotEmpty() -> viewModel.back()
        else -> onExit()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BrowseTopBar(
    title: String,
    scrollBehavior: TopAppBarScrollBehavior,
    onBack: () -> Unit,
) {
    CenterAlignedTopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
        },
        scrollBehavior = scrollBehavior,
    )
}

/** 按状态显示：加载中 / 错误 + 重试 / 文件列表及其弹窗。 */
@OptIn(ExperimentalMaterial3Api::class)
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
    val viewModel = cloudViewModel
    when (state) {
        BaiduCloudUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        is BaiduCloudUiState.Error -> BrowseError(state.message) { viewModel.reload() }
        is BaiduCloudUiState.Loaded -> {
            PullToRefreshBox(isRefreshing = viewModel.isLoading, onRefresh = { viewModel.refresh() }) {
                BaiduCloudListContent(scrollBehavior, viewModel, listState, state, onExit, showActionSheet)
            }
            // 单个文件的操作菜单：下载也要先过限速提示
            val target = viewModel.actionTarget
            if (showActionSheet.value && target != null) {
                BaiduActionSheet(
                    file = target,
                    onDismiss = { showActionSheet.value = false },
                    onDownload = {
                        maybeShowBaiduLimit(
                            limitHintDismissed, pendingBaiduDownload, showBaiduLimitDialog, listOf(target), target.fid,
                        ) { viewModel.download(listOf(target)) }
                    },
                    onShare = { viewModel.share(listOf(target)) },
                    onMove = {
                        viewModel.openMoveRoot(listOf(target))
                        showMove.value = true
                    },
                    onDelete = { showDeleteConfirm.value = true },
                )
            }
            LaunchedEffect(showShare.value) {
                if (showShare.value) {
                    showShare.value = false
                    viewModel.share(viewModel.selected.toList())
                }
            }
            ShareLinkDialog(viewModel)
            if (showMove.value) {
                BrowseMoveSheet(viewModel, onDismiss = { showMove.value = false }) { folders ->
                    items(
                        count = folders.size,
                        key = BaiduMoveSheetKeyAt({ it.fid }, folders),
                        contentType = BaiduMoveSheetContentTypeAt(BaiduMoveSheetDefaultKey, folders),
                    ) { BaiduMoveSheetItemContent(folders, viewModel).invoke(this, it) }
                }
            }
            if (showDeleteConfirm.value) {
                // 多选时删除所选，否则删除操作菜单的那个文件
                val list = if (viewModel.multiSelectMode) viewModel.selected.toList() else listOfNotNull(target)
                DeleteConfirmDialog(
                    count = list.size,
                    onConfirm = {
                        showDeleteConfirm.value = false
                        viewModel.delete(list)
                    },
                    onDismiss = { showDeleteConfirm.value = false },
                )
            }
            if (showBaiduLimitDialog.value) {
                BaiduLimitDialog(limitHintDismissed, pendingBaiduDownload, showBaiduLimitDialog)
            }
        }
    }
}

/** 错误信息 + 重试。 */
@Composable
internal fun BrowseError(message: String, extra: String? = null, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = MaterialTheme.colorScheme.error)
        if (extra != null) Text(extra, style = MaterialTheme.typography.bodySmall)
        Button(onClick = onRetry) { Text("重试") }
    }
}

/** 列表头：当前文件夹、路径与数量；多选时有全选和取消。 */
@Composable
internal fun HeaderItemContent(viewModel: BaiduCloudViewModel, state: BaiduCloudUiState, onExit: () -> Unit) {
    val loaded = state as BaiduCloudUiState.Loaded
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(loaded.pathNames.lastOrNull() ?: "全部文件", style = MaterialTheme.typography.titleMedium)
            Text(
                "/" + loaded.pathNames.joinToString("/") + " · ${loaded.files.size} 项",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (viewModel.multiSelectMode) {
            TextButton(onClick = { viewModel.toggleSelectAll() }) {
                Text(if (viewModel.selected.size == loaded.files.size) "取消全选" else "全选")
            }
            TextButton(onClick = { viewModel.exitMultiSelect() }) { Text("取消") }
        }
    }
}

@Composable
internal fun EmptyDirectoryHint() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text("此文件夹为空", color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** 等待限速提示确认的下载。 */
private object BaiduPendingDownload {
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
    if (files.isEmpty()) return
    if (limitHintDismissed.value) {
        download()
        return
    }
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
                TextButton(onClick = {
                    limitHintDismissed.value = true
                    close(true)
                }) { Text("不再提示") }
                TextButton(onClick = { close(false) }) { Text("取消") }
            }
        },
    )
}

/** 单个文件的操作菜单，各项点击后先关闭菜单。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BaiduActionSheet(
    file: ShareFile,
    onDismiss: () -> Unit,
    onDownload: () -> Unit,
    onShare: () -> Unit,
    onMove: () -> Unit,
    onDelete: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Text(file.name, Modifier.padding(horizontal = 24.dp, vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
        listOf(
            Triple("下载", Icons.Outlined.Download, onDownload),
            Triple("分享", Icons.Outlined.Share, onShare),
            Triple("移动", Icons.Outlined.DriveFileMove, onMove),
            Triple("删除", Icons.Outlined.Delete, onDelete),
        ).forEach { (label, icon, onClick) ->
            ListItem(
                headlineContent = { Text(label) },
                leadingContent = { Icon(icon, contentDescription = null) },
                modifier = Modifier.clickable {
                    onDismiss()
                    onClick()
                },
            )
        }
    }
}

/** 移动目标选择：逐层进入文件夹，[rows] 放入当前层的文件夹。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun BrowseMoveSheet(
    viewModel: CloudViewModel,
    onDismiss: () -> Unit,
    rows: LazyListScope.(List<ShareFile>) -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            Text("移动到：/" + viewModel.movePath.joinToString("/") { it.name }, style = MaterialTheme.typography.titleMedium)
            val folders = viewModel.moveFolders
            LazyColumn(
                Modifier.fillMaxWidth().heightIn(max = 400.dp).padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                if (viewModel.movePath.isNotEmpty()) item { BackToParentItem(onBack = { viewModel.moveBack() }) }
                rows(folders)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("取消") }
                TextButton(onClick = {
                    viewModel.moveHere()
                    onDismiss()
                }) { Text("移动到此处") }
            }
        }
    }
}
