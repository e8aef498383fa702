/*
 * Compose dialogs and bottom sheets for cloud-file operations, all driven by a CloudViewModel: a
 * share-link dialog, delete confirmations, a folder-by-folder move picker and a per-file action
 * sheet. Whether each one is open is held either in the view model (shareLink) or in MutableState
 * flags owned by the caller, and each dialog clears its own flag when dismissed. FileActionSheet
 * swaps itself for MoveSheet or the delete confirmation through a local step value. It calls
 * openMoveRoot before showing MoveSheet, which is the order MoveSheet needs. A caller-supplied
 * rows lambda can replace the default folder rows inside MoveSheet.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.resolve.BackToParentItem
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.CloudViewModel

/** 分享链接：viewModel.shareLink 非空时显示，可复制；关闭即清空。 */
@Composable
fun ShareLinkDialog(viewModel: CloudViewModel) {
    // The early return means the dialog exists only while shareLink is non-null. Setting it to
    // null, from either button or a tap outside, removes the dialog on the next recomposition.
    val link = viewModel.shareLink ?: return
    // Read during composition so the copy lambda can use it. Copying leaves shareLink untouched,
    // so the dialog stays open after 复制.
    val clipboard = LocalClipboardManager.current
    AlertDialog(
        onDismissRequest = { viewModel.shareLink = null },
        title = { Text("分享链接") },
        text = { Text(link) },
        confirmButton = {
            TextButton(onClick = { viewModel.shareLink = null }) { Text("关闭") }
        },
        dismissButton = {
            TextButton(onClick = {
                clipboard.setText(AnnotatedString(link))
                SnackbarController.show("已复制")
            }) { Text("复制") }
        }
    )
}

/** 删除前的确认。 */
@Composable
fun DeleteConfirmDialog(count: Int, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The confirm button runs onConfirm and then onDismiss, so callers put their close logic only
    // in onDismiss. The count is printed as given, with no check for zero.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("确认删除") },
        text = { Text("确定删除选中的 $count 项？") },
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss() }) {
                Text("删除", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/** 删除所选文件的确认；关闭时 [show] 复位。 */
@Composable
internal fun DeleteSelectedDialog(viewModel: CloudViewModel, show: MutableState<Boolean>) {
    // The selection is copied with toList before delete, so the list handed over is a fresh one.
    // The count shown is the selection size at composition time.
    if (show.value) DeleteConfirmDialog(viewModel.selected.size, { viewModel.delete(viewModel.selected.toList()) }) { show.value = false }
}

/** 多选操作条的分享、移动、删除，各由一个开关打开；[rows] 同 [MoveSheet]。 */
@Composable
internal fun SelectionDialogs(
    viewModel: CloudViewModel,
    showShare: MutableState<Boolean>,
    showMove: MutableState<Boolean>,
    showDelete: MutableState<Boolean>,
    rows: LazyListScope.(List<ShareFile>) -> Unit,
) {
    // The effect is keyed on the flag and clears the flag before calling share, so each
    // false-to-true change triggers exactly one share. The relaunch caused by that reset sees
    // false and does nothing.
    LaunchedEffect(showShare.value) {
        if (showShare.value) {
            showShare.value = false
            viewModel.share(viewModel.selected.toList())
        }
    }
    // Always composed here. It shows only while viewModel.shareLink is non-null.
    ShareLinkDialog(viewModel)
    // MoveSheet's dismiss, which also runs after 移动到此处, clears showMove.
    if (showMove.value) MoveSheet(viewModel, rows) { showMove.value = false }
    DeleteSelectedDialog(viewModel, showDelete)
}

/**
 * 移动：在 viewModel.moveFolders 中逐层选目标文件夹，“移动到此处”完成。先调 openMoveRoot。
 * [rows] 放入当前层的文件夹；null 时每个文件夹一行 ShareFileRow。
 */
@Composable
fun MoveSheet(
    viewModel: CloudViewModel,
    rows: (LazyListScope.(List<ShareFile>) -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
            // Title path: with movePath folders A then B this reads 移动到：/A/B. With an empty path
            // it reads just 移动到：/.
            Text(
                "移动到：/" + viewModel.movePath.joinToString("/") { it.name },
                style = MaterialTheme.typography.titleMedium
            )
            // Read once per composition, so the custom and default branches list the same folders.
            val folders = viewModel.moveFolders
            LazyColumn(
                modifier = Modifier.fillMaxWidth().heightIn(max = 400.dp).padding(vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The back row appears only below the root, where movePath is non-empty.
                if (viewModel.movePath.isNotEmpty()) {
                    item { BackToParentItem(onBack = { viewModel.moveBack() }) }
                }
                // A non-null rows replaces the default rows completely, including their fid keys
                // and the openMoveFolder click. Opening a folder then depends on what rows does.
                if (rows != null) rows(folders) else items(folders, key = { it.fid }) { folder ->
                    ShareFileRow(file = folder, onClick = { viewModel.openMoveFolder(folder) })
                }
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text("取消") }
                // The move is started first and the sheet is closed second. 取消 only closes the
                // sheet.
                TextButton(onClick = { viewModel.moveHere(); onDismiss() }) { Text("移动到此处") }
            }
        }
    }
}

/**
 * 单个文件的操作：下载、分享、移动、删除（删除先确认）。
 * [onDownload] 代替默认的下载，[rows] 交给 [MoveSheet]。
 */
@Composable
fun FileActionSheet(
    viewModel: CloudViewModel,
    file: ShareFile,
    onDownload: (() -> Unit)? = null,
    rows: (LazyListScope.(List<ShareFile>) -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    // "move" / "delete" replace the sheet by the move sheet or the confirmation.
    var step by remember(file) { mutableStateOf<String?>(null) }
    // remember(file) resets step to null when a different file is passed. The move sheet and the
    // confirmation both finish through onDismiss, so closing either one ends the whole flow
    // instead of returning to this list.
    when (step) {
        "move" -> MoveSheet(viewModel, rows, onDismiss)
        "delete" -> DeleteConfirmDialog(1, { viewModel.delete(listOf(file)) }, onDismiss)
        else -> ModalBottomSheet(onDismissRequest = onDismiss) {
            Column(Modifier.padding(bottom = 16.dp)) {
                Text(
                    file.name,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                // When onDownload is supplied it fully replaces viewModel.download. The sheet
                // closes in either case.
                ActionRow("下载", Icons.Outlined.Download) {
                    if (onDownload != null) onDownload() else viewModel.download(listOf(file))
                    onDismiss()
                }
                ActionRow("分享", Icons.Outlined.Share) { viewModel.share(listOf(file)); onDismiss() }
                // openMoveRoot is called before the step switch, meeting MoveSheet's precondition.
                // The sheet is not dismissed here because MoveSheet takes its place.
                ActionRow("移动", Icons.Outlined.DriveFileMove) {
                    viewModel.openMoveRoot(listOf(file))
                    step = "move"
                }
                // This only switches step. Nothing is deleted until the confirmation's 删除 button
                // runs viewModel.delete for this one file.
                ActionRow("删除", Icons.Outlined.Delete) { step = "delete" }
            }
        }
    }
}

/**
 * A clickable list row. The icon has a null content description, so the label text alone names the
 * action.
 */
@Composable
private fun ActionRow(label: String, icon: ImageVector, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
