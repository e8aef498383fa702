/*
 * Collapsible card that summarizes all download tasks of one directory. The header shows the
 * directory name, how many tasks are finished out of all of them, a progress label and an arrow,
 * and tapping the header toggles the task list below. The finished count and byte-weighted
 * progress are computed here from the task list. They are passed to DirectoryDownloadProgressLabel
 * and DirectoryDownloadGroupContent, and the latter also receives the runtime stats and per-task
 * callbacks.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.data.download.DownloadStats

/** 目录下载的分组卡片：点标题展开/收起其中的任务。 */
@Composable
fun DirectoryDownloadGroup(
    directoryName: String,
    items: List<DownloadTaskEntity>,
    runtimeStats: Map<Long, DownloadStats>,
    onPause: (Long) -> Unit,
    onResume: (Long) -> Unit,
    onDelete: (DownloadTaskEntity) -> Unit,
) {
    // rememberSaveable keyed by directoryName keeps the expanded state across configuration
    // changes. It restarts collapsed when the card shows a different directory name.
    var expanded by rememberSaveable(directoryName) { mutableStateOf(false) }
    // Only DONE counts as finished. Failed, paused and waiting tasks still count in items.size.
    val finished = items.count { it.status == DownloadStatus.DONE }
    val total = items.sumOf { it.total }
    // Progress is weighted by bytes, not by tasks. Totals 100 and 300 with 100 and 50 downloaded
    // give 150/400 = 0.375. A task with total 0 adds its downloaded bytes only to the numerator,
    // so the ratio can pass 1 and is clamped. With no known sizes at all the ratio is 0.
    val progressRatio = if (total > 0) (items.sumOf { it.downloaded }.toFloat() / total).coerceIn(0f, 1f) else 0f
    Card(modifier = Modifier.fillMaxWidth()) {
        // The whole header row is the tap target that toggles expanded.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Filled.Folder, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the name the leftover width and ellipsizes it, so the count, label
            // and arrow stay visible.
            Text(
                directoryName, modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis
            )
            Text("$finished/${items.size}", style = MaterialTheme.typography.bodySmall)
            Spacer(modifier = Modifier.width(8.dp))
            Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                DirectoryDownloadProgressLabel(finished, items, progressRatio)
            }
            // The description names the action a tap would perform: 收起 while open, 展开 while
            // closed.
            Icon(
                if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                contentDescription = if (expanded) "收起" else "展开"
            )
        }
        // The task content is composed only while expanded, and it animates in and out.
        AnimatedVisibility(visible = expanded) {
            DirectoryDownloadGroupContent(progressRatio, items, runtimeStats, onPause, onResume, onDelete)
        }
    }
}
