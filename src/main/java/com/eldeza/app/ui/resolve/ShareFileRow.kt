/*
 * Card rows for the share and browse lists. ShareFileRow shows a file or folder with its icon,
 * name and, for files, size. Taps and long presses go to the caller. In multi-select mode it adds
 * a checkbox that reuses onClick, and it adds a more button only when a handler is given.
 * BackToParentItem is the matching "go up one level" row that sits at the top of a list.
 */
package com.eldeza.app.ui.resolve

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.screens.formatSize

/** 一个文件或文件夹的行：图标、名称、大小；多选时带勾选框，可选的更多按钮。 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShareFileRow(
    file: ShareFile,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onMoreClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    isSelected: Boolean = false,
    isMultiSelectMode: Boolean = false
) {
    // The caller's modifier applies to the card, so list placement and animation modifiers affect
    // the whole row.
    Card(modifier = modifier.fillMaxWidth()) {
        // combinedClickable with a null onLongClick gives no long-press action, so the row reacts
        // only to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .combinedClickable(onClick = onClick, onLongClick = onLongClick)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                if (file.isdir) Icons.Filled.Folder else Icons.Filled.InsertDriveFile,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text the leftover width, so the checkbox and more button stay
            // at the end even for long names.
            Column(Modifier.weight(1f)) {
                Text(file.name, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // Folders show no size line. Files show formatSize of size, which defaults to 0
                // when the server gave none.
                if (!file.isdir) {
                    Text(formatSize(file.size), style = MaterialTheme.typography.bodySmall)
                }
            }
            if (isMultiSelectMode) {
                // The checkbox's checked value comes only from isSelected, and ticking it calls
                // onClick like a row tap. In this mode the caller's onClick has to toggle
                // selection.
                Checkbox(checked = isSelected, onCheckedChange = { onClick() })
            }
            // The more button is omitted entirely when no handler is passed, rather than shown
            // disabled.
            if (onMoreClick != null) {
                IconButton(onClick = onMoreClick) {
                    Icon(Icons.Filled.MoreVert, contentDescription = "更多")
                }
            }
        }
    }
}

/** 列表顶部“返回上一级”一行。 */
@Composable
fun BackToParentItem(onBack: () -> Unit) {
    // Tapping anywhere on the card calls onBack. The 12dp vertical padding roughly matches the
    // height of a file row.
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onBack)
                .padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.ArrowUpward, contentDescription = null)
            Spacer(Modifier.width(12.dp))
            Text("返回上一级")
        }
    }
}
