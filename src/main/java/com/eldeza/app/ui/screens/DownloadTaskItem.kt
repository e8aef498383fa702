/*
 * Card for one download task, showing its name, a progress bar, an info row, and buttons that
 * depend on the task's status. Runtime stats reach DownloadTaskInfoRow only while the task is
 * RUNNING; in any other state it shows a status label instead of speed figures. Pause, resume and
 * delete are plain callbacks handled by the caller.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.data.download.DownloadStats

/** 一个下载任务的行：文件名、进度条、大小/速度/剩余时间、状态，以及暂停/继续/删除按钮。 */
@Composable
fun DownloadTaskItem(
    task: DownloadTaskEntity,
    runtimeStats: DownloadStats?,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onDelete: () -> Unit,
) {
    val running = task.status == DownloadStatus.RUNNING
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(task.fileName, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Spacer(modifier = Modifier.height(6.dp))
                // 总大小未知且正在下载时，进度条不定
                if (task.total == 0L && running) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                } else {
                    // Example: 30 MB of 120 MB gives 0.25. The ratio is clamped so downloaded
                    // beyond total never overfills the bar, and it is 0 for an unknown-size task
                    // that is not running.
                    val ratio = if (task.total > 0) (task.downloaded.toFloat() / task.total).coerceIn(0f, 1f) else 0f
                    LinearProgressIndicator(progress = { ratio }, modifier = Modifier.fillMaxWidth())
                }
                Spacer(modifier = Modifier.height(4.dp))
                // Stats are dropped unless the task is RUNNING, so any other task shows its status
                // text even if stats exist for it.
                DownloadTaskInfoRow(task, if (running) runtimeStats else null)
            }
            // WAITING and RUNNING offer pause, and PAUSED and FAILED offer resume. DONE gets no
            // button here, only delete.
            when (task.status) {
                DownloadStatus.WAITING, DownloadStatus.RUNNING ->
                    IconButton(onClick = onPause) { Icon(Icons.Outlined.Pause, contentDescription = "暂停") }
                DownloadStatus.PAUSED, DownloadStatus.FAILED ->
                    IconButton(onClick = onResume) { Icon(Icons.Outlined.PlayArrow, contentDescription = "继续") }
            }
            // Delete is offered in every status.
            IconButton(onClick = onDelete) { Icon(Icons.Outlined.Delete, contentDescription = "删除") }
        }
    }
}

/** 大小，以及运行中的速度/剩余时间/线程数或状态文字。 */
@Composable
private fun DownloadTaskInfoRow(task: DownloadTaskEntity, stats: DownloadStats?) {
    val style = MaterialTheme.typography.bodySmall
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Shows downloaded / total when the size is known, for example 1.5 KB / 3.0 KB, and
        // otherwise only the downloaded amount.
        val size = if (task.total > 0) "${formatSize(task.downloaded)} / ${formatSize(task.total)}" else formatSize(task.downloaded)
        Text(size, style = style, color = color)
        if (stats != null) {
            Text("${formatSize(stats.bytesPerSec)}/s", style = style, color = color)
            // A negative etaMs hides the remaining time. For example, 125000 ms is 125 s and
            // prints 剩余 02:05. Minutes are not folded into hours, so two hours prints 120:00.
            if (stats.etaMs >= 0) {
                val sec = stats.etaMs / 1000
                Text("剩余 %02d:%02d".format(sec / 60, sec % 60), style = style, color = color)
            }
            Text("${stats.workers} 线程", style = style, color = color)
        } else {
            // Any status not listed, FAILED included, shows the task's error text, or 未知错误 when
            // error is null.
            val status = when (task.status) {
                DownloadStatus.WAITING -> "等待中"
                DownloadStatus.RUNNING -> "下载中"
                DownloadStatus.PAUSED -> "已暂停"
                DownloadStatus.DONE -> "已完成"
                else -> "失败: ${task.error ?: "未知错误"}"
            }
            // Only FAILED uses the error colour.
            val statusColor = if (task.status == DownloadStatus.FAILED) MaterialTheme.colorScheme.error else color
            Text(status, style = style, color = statusColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
