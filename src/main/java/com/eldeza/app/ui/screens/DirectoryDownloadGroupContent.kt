/*
 * Lays out the expanded body of a directory download group: an overall progress bar on top, then a
 * vertical list of rows, one per child task. As an extension on AnimatedVisibilityScope, it can
 * only be called inside an AnimatedVisibility content block. Each row is handed its own id-bound
 * callbacks, so pause, resume and delete always target that child.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.data.download.DownloadStats

// 目录详情展开态内容。
@Composable
internal fun AnimatedVisibilityScope.DirectoryDownloadGroupContent(
    progressRatio: Float,
    childTasks: List<DownloadTaskEntity>,
    statsMap: Map<Long, DownloadStats>,
    onPauseTask: (Long) -> Unit,
    onResumeTask: (Long) -> Unit,
    onRequestDelete: (DownloadTaskEntity) -> Unit
) {
    Column(
        modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp)
    ) {
        // progressRatio is drawn as given, so the caller must pass a fraction from 0 to 1; for
        // example, 0.75 fills three quarters of the bar.
        LinearProgressIndicator(
            progress = progressRatio,
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp)
                .clip(RoundedCornerShape(2.dp)),
            color = MaterialTheme.colorScheme.primary
        )
        Spacer(modifier = Modifier.height(12.dp))
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Rows follow childTasks order with no keys. A child with no entry in statsMap gets
            // null runtime stats, and an empty list leaves only the bar.
            childTasks.forEach { childTask ->
                DownloadTaskItem(
                    task = childTask,
                    runtimeStats = statsMap[childTask.id],
                    onPause = { onPauseTask(childTask.id) },
                    onResume = { onResumeTask(childTask.id) },
                    onDelete = { onRequestDelete(childTask) }
                )
            }
        }
    }
}
