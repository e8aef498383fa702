/*
 * Builds the UC drive screen and the helpers that its content uses. UCCloudScreen owns the flags
 * for the action sheet and the share, move and delete dialogs. The same MutableState objects go to
 * the selection bar, the content and SelectionDialogs, so a button press in the bar opens a dialog
 * drawn here. The helpers cover the loading placeholder, the password prompt, an error view with a
 * re-login hint, and a file row with an optional "在线播放" label.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.UCCloudViewModel

/** UC网盘页面：顶栏、状态内容、选择操作条与分享/移动/删除弹窗。 */
@Composable
fun UCCloudScreen(viewModel: UCCloudViewModel, onExit: () -> Unit) {
    // Collected once here and passed as State, so only readers of its value recompose when it
    // changes.
    val uiState = viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val showActionSheet = remember { mutableStateOf(false) }
    val showShare = remember { mutableStateOf(false) }
    val showMove = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }

    // The bar and the dialogs below get the same flag objects, so a bar button setting a flag
    // shows the matching dialog.
    BrowseScaffold("UC网盘", viewModel, onExit, bar = { UCCloudSelectionBar(viewModel, showShare, showMove, showDeleteConfirm) }) {
        UCCloudScreenContent(uiState, onExit, viewModel, listState, it, showActionSheet, showShare, showMove, showDeleteConfirm)
    }
    // The move sheet lists folders keyed by fid. Each entry is cast to ShareFile, so anything else
    // in the list throws.
    SelectionDialogs(viewModel, showShare, showMove, showDeleteConfirm) { folders ->
        items(
            count = folders.size,
            key = UCMoveSheetKeyAt({ (it as ShareFile).fid }, folders),
            contentType = UCMoveSheetTypeAt(MoveSheetNullKey, folders),
        ) { UCMoveSheetItem(folders, viewModel).invoke(this, it) }
    }
}

/** 加载中的骨架屏：[count] 行灰色圆角占位。 */
@Composable
internal fun IosShimmerList(count: Int) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Draws count rows, each 56 dp high with 8 dp between them; a count of 0 or less draws
        // none.
        repeat(count) {
            Box(
                Modifier.fillMaxWidth().height(56.dp).clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            )
        }
    }
}

/** 密码输入界面。 */
@Composable
internal fun PasswordGate(error: String?, loading: Boolean, onSubmit: (String) -> Unit, submitLabel: String) {
    // Plain remember, so the typed password is lost when the gate leaves composition or the
    // activity is recreated.
    var pwd by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("此文件夹需要密码", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(
            value = pwd,
            onValueChange = { pwd = it },
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        if (error != null) Text(error, color = MaterialTheme.colorScheme.error)
        // Disabled while loading, so only one verification runs at a time. An empty password is
        // still submitted.
        Button(onClick = { onSubmit(pwd) }, enabled = !loading) { Text(submitLabel) }
    }
}

/** 错误提示 + 重试；登录失效时提示重新登录。 */
@Composable
internal fun FileErrorWithLoginHint(message: String, onRetry: () -> Unit) {
    // A plain substring test: "HTTP 401" or any text containing 登录 gets the re-login hint, and
    // every other message gets none.
    val loginError = "登录" in message || "401" in message
    BrowseError(message, if (loginError) "登录已失效，请在网盘页重新登录 UC 网盘账号" else null, onRetry)
}

/** 文件行；视频文件可标出「在线播放」。 */
@Composable
internal fun UCCloudNetplayableItem(
    entry: ShareFile,
    selectionMode: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    onOpenFolder: (() -> Unit)?,
    showNetworkInfo: Boolean,
) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        ShareFileRow(
            file = entry,
            onClick = { if (!selectionMode && entry.isdir && onOpenFolder != null) onOpenFolder() else onClick() },
            onLongClick = onLongClick,
            isSelected = selected,
            isMultiSelectMode = selectionMode,
        )
        // The label is drawn only when the caller asks for it; the row itself is unchanged.
        if (showNetworkInfo) {
            Text(
                "在线播放",
                Modifier.padding(start = 16.dp, top = 2.dp),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
