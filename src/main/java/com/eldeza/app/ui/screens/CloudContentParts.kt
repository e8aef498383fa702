/*
 * Shared building blocks of the drive browse screens. BrowseScaffold owns the frame. It reloads
 * the view model when first composed, routes the top-bar arrow and system back through one goBack
 * rule, and overlays the multi-select bar at the bottom while multiSelectMode is on. The other
 * composables draw the states a browse screen can be in: loading, error with retry, not logged in,
 * and in-browser verification. They also draw the list pieces, namely the folder header with
 * select-all, path bar, empty hint, file item and batch bar. Several of these wrap helpers that
 * take the Quark view model.
 */
package com.eldeza.app.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.viewmodel.CloudViewModel
import com.eldeza.app.ui.viewmodel.QuarkCloudUiState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

/** 多选操作条打开的批量流程：分享或移动。 */
enum class BatchStep { SHARE, MOVE }

/**
 * Setters that write straight into the state holders used to open batch flows and the delete
 * confirmation.
 */
internal fun setBatchInitial(s: MutableState<BatchStep>, v: BatchStep) { s.value = v }
internal fun setShowBatchActions(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowDeleteConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/**
 * 网盘浏览页的外框：打开时加载；顶栏箭头与系统返回先退出多选，再回上一级，根目录时离开。
 * [bar] 是多选时从底部滑入的操作条。
 */
@Composable
internal fun BrowseScaffold(
    title: String,
    viewModel: CloudViewModel,
    onExit: () -> Unit,
    bar: (@Composable AnimatedVisibilityScope.() -> Unit)? = null,
    content: @Composable (TopAppBarScrollBehavior) -> Unit,
) {
    // Pinned behavior keeps the top bar in place while the list scrolls.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // This rule is shared by the arrow and system back. In multi-select inside /a, the first press
    // leaves multi-select, the second returns to the root, and the third calls onExit.
    val goBack = {
        when {
            viewModel.multiSelectMode -> viewModel.exitMultiSelect()
            viewModel.path.isNotEmpty() -> viewModel.back()
            else -> onExit()
        }
    }
    // Keyed on viewModel, the reload runs when the scaffold enters composition, and again only if
    // a different view model is passed, not on recomposition.
    LaunchedEffect(viewModel) { viewModel.reload() }
    // Intercepts system back, so leaving the screen happens only through onExit at the root.
    BackHandler(onBack = goBack)
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = goBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") }
                },
                scrollBehavior = scrollBehavior,
            )
        },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Content draws first, so the bar, drawn after it in the Box, sits on top of the list.
            content(scrollBehavior)
            // slideInVertically { it } offsets the bar by its full height, so it enters and leaves
            // from below the bottom edge. Without bar, nothing is drawn.
            if (bar != null) AnimatedVisibility(
                visible = viewModel.multiSelectMode,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically { it } + fadeIn(),
                exit = slideOutVertically { it } + fadeOut(),
                content = bar,
            )
        }
    }
}

/** 居中的提示（可带一行说明）和重试按钮。 */
@Composable
internal fun BrowseError(message: String, extra: String? = null, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        // The smaller extra line appears only when one is given.
        if (extra != null) Text(extra, style = MaterialTheme.typography.bodySmall)
        Button(onClick = onRetry) { Text("重试") }
    }
}

/**
 * Shown when the session is missing or expired. Retry just reloads, and the view model decides the
 * result again.
 */
@Composable
internal fun NotLoggedInContent(viewModel: QuarkCloudViewModel) = BrowseError("未登录或登录已失效") { viewModel.reload() }

/**
 * Shows a generic error with the given message and retries by reloading the Quark view model.
 */
@Composable
internal fun ErrorContent(message: String, viewModel: QuarkCloudViewModel) = BrowseError(message) { viewModel.reload() }

@Composable
internal fun LoadingContent() {
    // Centers a spinner in the full available space while the first load runs.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** 网盘要求在浏览器里验证：页面内完成后点“已完成验证”重新加载。 */
@Composable
internal fun WebViewRequiredContent(viewModel: QuarkCloudViewModel, state: QuarkCloudUiState.WebViewRequired) {
    Column(Modifier.fillMaxSize()) {
        Text("网盘要求在浏览器中完成验证，完成后点击下方按钮", modifier = Modifier.padding(16.dp))
        // The WebView is built in the factory, so state.url is loaded once, when the view is
        // created.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = WebViewClient()
                    loadUrl(state.url)
                }
            },
            modifier = Modifier.weight(1f).fillMaxWidth()
        )
        // The button only reloads. Whether verification succeeded depends on the view model's next
        // state.
        Button(onClick = { viewModel.reload() }, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("已完成验证")
        }
    }
}

/** 列表头：文件夹名和一行说明；多选时有全选（文字由 [selectAll] 给出）和取消。 */
@Composable
internal fun FolderHeader(viewModel: CloudViewModel, title: String, info: String, selectAll: @Composable RowScope.() -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleMedium)
            Text(info, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Select-all and cancel appear only in multi-select mode. Select-all's label comes from
        // the caller, and toggleSelectAll decides what it does.
        if (viewModel.multiSelectMode) {
            TextButton(onClick = { viewModel.toggleSelectAll() }, content = selectAll)
            TextButton(onClick = { viewModel.exitMultiSelect() }) { Text("取消") }
        }
    }
}

@Composable
internal fun ListHeader(viewModel: QuarkCloudViewModel, uiState: QuarkCloudUiState.Loaded, onExit: () -> Unit) =
    FolderHeader(viewModel, uiState.pathNames.lastOrNull() ?: viewModel.drive.title, "共 ${uiState.files.size} 项") {
        CloudDriveSelectAllButtonText(viewModel, uiState)
    }

/** 路径和“返回上一级”。 */
@Composable
internal fun LazyItemScope.PathBar(viewModel: QuarkCloudViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // pathNames [a, b] gives "/ a / b", and an empty path gives "/ ".
        Text("/ " + viewModel.pathNames.joinToString(" / "), style = MaterialTheme.typography.bodySmall)
        BackToParentItemContent(viewModel).invoke(this@PathBar)
    }
}

@Composable
internal fun EmptyFolder(text: String = "空文件夹") {
    // Fills the width with padding, so the hint sits centered as a list item.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun LazyItemScope.FileItem(file: ShareFile, viewModel: QuarkCloudViewModel) =
    ShareFileItemContent(listOf(file), viewModel).invoke(this, 0)

/**
 * Passes the batch-step, batch-dialog and delete-confirm states so the bar's actions can open
 * those flows.
 */
@Composable
internal fun AnimatedVisibilityScope.BatchActionsBar(
    viewModel: QuarkCloudViewModel,
    batchInitialState: MutableState<BatchStep>,
    showBatchActionsState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>
) = MultiSelectBarContent(viewModel, batchInitialState, showBatchActionsState, showDeleteConfirmState).invoke(this)
