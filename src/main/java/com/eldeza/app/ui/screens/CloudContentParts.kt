package com.eldeza.app.ui.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.viewmodel.QuarkCloudUiState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

/** 多选操作条打开的批量流程：分享或移动。 */
enum class BatchStep { SHARE, MOVE }

internal fun setBatchInitial(s: MutableState<BatchStep>, v: BatchStep) { s.value = v }
internal fun setShowBatchActions(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setShowDeleteConfirm(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/** 居中的一段提示和一个按钮。 */
@Composable
private fun CenterMessage(message: String, button: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(message, textAlign = TextAlign.Center)
        Button(onClick = onClick, modifier = Modifier.padding(top = 16.dp)) { Text(button) }
    }
}

@Composable
internal fun NotLoggedInContent(viewModel: QuarkCloudViewModel) =
    CenterMessage("未登录或登录已失效", "重试") { viewModel.reload() }

@Composable
internal fun ErrorContent(message: String, viewModel: QuarkCloudViewModel) =
    CenterMessage(message, "重试") { viewModel.reload() }

@Composable
internal fun LoadingContent() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

/** 网盘要求在浏览器里验证：页面内完成后点“已完成验证”重新加载。 */
@Composable
internal fun WebViewRequiredContent(viewModel: QuarkCloudViewModel, state: QuarkCloudUiState.WebViewRequired) {
    Column(Modifier.fillMaxSize()) {
        Text("网盘要求在浏览器中完成验证，完成后点击下方按钮", modifier = Modifier.padding(16.dp))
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
        Button(onClick = { viewModel.reload() }, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("已完成验证")
        }
    }
}

/** 列表头：当前文件夹名和数量；多选时有全选和取消。 */
@Composable
internal fun ListHeader(viewModel: QuarkCloudViewModel, uiState: QuarkCloudUiState.Loaded, onExit: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(uiState.pathNames.lastOrNull() ?: viewModel.drive.title, style = MaterialTheme.typography.titleMedium)
            Text("共 ${uiState.files.size} 项", style = MaterialTheme.typography.bodySmall)
        }
        if (viewModel.multiSelectMode) {
            TextButton(onClick = { viewModel.toggleSelectAll() }) { CloudDriveSelectAllButtonText(viewModel, uiState) }
            TextButton(onClick = { viewModel.exitMultiSelect() }) { Text("取消") }
        }
    }
}

/** 路径和“返回上一级”。 */
@Composable
internal fun LazyItemScope.PathBar(viewModel: QuarkCloudViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("/ " + viewModel.pathNames.joinToString(" / "), style = MaterialTheme.typography.bodySmall)
        BackToParentItemContent(viewModel).invoke(this@PathBar)
    }
}

@Composable
internal fun EmptyFolder() {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { Text("空文件夹") }
}

@Composable
internal fun LazyItemScope.FileItem(file: ShareFile, viewModel: QuarkCloudViewModel) =
    ShareFileItemContent(listOf(file), viewModel).invoke(this, 0)

@Composable
internal fun AnimatedVisibilityScope.BatchActionsBar(
    viewModel: QuarkCloudViewModel,
    batchInitialState: MutableState<BatchStep>,
    showBatchActionsState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>
) = MultiSelectBarContent(viewModel, batchInitialState, showBatchActionsState, showDeleteConfirmState).invoke(this)
