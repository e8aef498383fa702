/*
 * Shows a group's progress as a short label, switching to a completion message and a different
 * color once every child counts as finished.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.eldeza.app.data.db.DownloadTaskEntity

@Composable
internal fun DirectoryDownloadProgressLabel(
    finishedCount: Int,
    childTasks: List<DownloadTaskEntity>,
    progressRatio: Float
) {
    // Completion is decided by count, not ratio. Otherwise the ratio is scaled and truncated, so
    // 0.678 shows "67%". An empty list with finishedCount 0 also counts as complete.
    val progressPercentText = if (finishedCount == childTasks.size) "全部完成" else "${(progressRatio * 100).toInt()}%"
    Text(
        text = progressPercentText,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        style = MaterialTheme.typography.labelMedium,
        color = if (finishedCount == childTasks.size) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.Medium
    )
}
