/*
 * Download list screen. It collects tasks and runtime stats from DownloadViewModel, filters the
 * tasks by the selected tab and splits them into directory groups and standalone tasks, listing
 * groups first and then singles. Deletion takes two steps: list items set waitingDeleteTask, and
 * DeleteTaskDialog, composed after the list, asks for confirmation and calls viewModel.delete. Tab
 * selection and the pending task use plain remember, so they are lost if the activity is
 * recreated.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import com.eldeza.app.ui.viewmodel.DownloadViewModel

/**
 * Tab indexes match the filter in DownloadScreen: 0 is all tasks, 1 is every task not DONE, and 2
 * is DONE.
 */
private val DownloadTabs = listOf("全部", "下载中", "已完成")

/** 下载页：按标签筛选的任务列表，目录下载按目录分组；删除前确认。 */
@Composable
fun DownloadScreen(topAppBarScrollBehavior: TopAppBarScrollBehavior, viewModel: DownloadViewModel) {
    val tasks by viewModel.tasks.collectAsState()
    // Passed on to the item content as a State object, not as its current value.
    val stats = viewModel.stats.collectAsState()
    val selectedTab = remember { mutableIntStateOf(0) }
    val waitingDeleteTask = remember { mutableStateOf<DownloadTaskEntity?>(null) }
    val shown = when (selectedTab.intValue) {
        // Tab 1 keeps everything not DONE, so waiting, paused and failed tasks also appear under
        // 下载中.
        1 -> tasks.filter { it.status != DownloadStatus.DONE }
        2 -> tasks.filter { it.status == DownloadStatus.DONE }
        else -> tasks
    }
    val singles = shown.filter { it.directory == null }
    // groupBy keeps groups in the order their directory first appears in shown. The !! holds
    // because the filter has just removed null directories.
    val groups = shown.filter { it.directory != null }.groupBy { it.directory!! }.toList()

    Column(modifier = Modifier.fillMaxSize()) {
        TabRow(selectedTabIndex = selectedTab.intValue) {
            DownloadTabs.forEachIndexed { index, title ->
                Tab(
                    selected = selectedTab.intValue == index,
                    onClick = { selectedTab.intValue = index },
                    modifier = Modifier.height(48.dp)
                ) { DownloadScreenTabLabel(index, title, selectedTab) }
            }
        }
        // The placeholder also shows when the current tab filters out every task.
        if (shown.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无下载任务", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Group keys are strings with a "dir:" prefix while single keys are task ids, so
                // group and task keys cannot clash in this list. groupBy makes directory names
                // unique.
                items(groups.size, key = { "dir:" + groups[it].first }) {
                    DirectoryItemContent(groups[it].first, groups[it].second, viewModel, stats, waitingDeleteTask).invoke(this)
                }
                items(singles.size, key = { singles[it].id }) {
                    TaskItemContent(singles, viewModel, stats, waitingDeleteTask).invoke(this, it)
                }
            }
        }
    }
    // Placed outside the Column. It shows nothing unless a task is waiting to be deleted.
    DeleteTaskDialog(waitingDeleteTask, viewModel)
}

/** waitingDeleteTask 非空时确认删除，可选同时删除本地文件。 */
@Composable
private fun DeleteTaskDialog(waitingDeleteTask: MutableState<DownloadTaskEntity?>, viewModel: DownloadViewModel) {
    val task = waitingDeleteTask.value ?: return
    // Keyed on task.id, so the checkbox starts unchecked for each new task.
    var deleteLocal by remember(task.id) { mutableStateOf(false) }
    // Every way out clears waitingDeleteTask. Only 删除 calls viewModel.delete, passing whether
    // local files should be removed too.
    AlertDialog(
        onDismissRequest = { waitingDeleteTask.value = null },
        title = { Text("删除任务") },
        text = {
            Row(
                modifier = Modifier.clickable { deleteLocal = !deleteLocal },
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Both the row and the checkbox toggle the same flag.
                Checkbox(checked = deleteLocal, onCheckedChange = { deleteLocal = it })
                Text("同时删除本地文件")
            }
        },
        confirmButton = {
            TextButton(onClick = {
                viewModel.delete(task, deleteLocal)
                waitingDeleteTask.value = null
            }) { Text("删除") }
        },
        dismissButton = { TextButton(onClick = { waitingDeleteTask.value = null }) { Text("取消") } }
    )
}
