/*
 * Shows a stepper for the download thread count and the app version. The count on screen is local
 * state, seeded once from downloadThreads. It is not re-seeded when that parameter changes later.
 * Each step updates the local count and reports the new value through onDownloadThreadsChange. The
 * buttons keep the value between 1 and RANGE_WORKERS_CAP.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.eldeza.app.data.download.RANGE_WORKERS_CAP

/** 设置：下载线程数（1..8，下载管理器的上限），以及应用版本。 */
@Composable
fun SettingsScreen(
    topAppBarScrollBehavior: TopAppBarScrollBehavior,
    downloadThreads: Int,
    onDownloadThreadsChange: (Int) -> Unit,
) {
    // The caller reads the setting only when it composes, so the shown count lives here.
    var threads by remember { mutableIntStateOf(downloadThreads) }
    // The shown count is set before the caller is told, so the display changes even if the caller
    // does not recompose this screen.
    fun change(n: Int) {
        threads = n
        onDownloadThreadsChange(n)
    }
    // Read here because appVersion needs a Context and is called inside remember below.
    val context = LocalContext.current
    Column(
        Modifier.fillMaxSize().nestedScroll(topAppBarScrollBehavior.nestedScrollConnection)
            .verticalScroll(rememberScrollState())
    ) {
        ListItem(
            headlineContent = { Text("下载线程数") },
            supportingContent = { Text("每个下载任务同时使用的连接数") },
            trailingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Disabled at 1, so the count can fall from 2 to 1 but never to 0.
                    IconButton(onClick = { change(threads - 1) }, enabled = threads > 1) {
                        Icon(Icons.Default.Remove, contentDescription = "减少")
                    }
                    Text("$threads")
                    // Disabled once the count reaches RANGE_WORKERS_CAP, so steps never go past
                    // the download manager's worker limit.
                    IconButton(onClick = { change(threads + 1) }, enabled = threads < RANGE_WORKERS_CAP) {
                        Icon(Icons.Default.Add, contentDescription = "增加")
                    }
                }
            },
        )
        // remember runs the version lookup once while this screen stays in composition, not on
        // every recomposition.
        Text(
            "版本 ${remember { appVersion(context) }}",
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(16.dp),
        )
    }
}
