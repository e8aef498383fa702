/*
 * Takes a share link and extraction code, asks ResolveViewModel to resolve them, and lists the
 * shared files, where each tap toggles selection. The download button passes the selection to the
 * view model of the drive that the resolve found. That view model saves the files into the
 * logged-in account. The text fields only feed resolve. Saving uses the code and password that the
 * view model kept, so editing the fields after resolving changes nothing until the next resolve.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.resolve.ShareDetailSelectAllText
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel
import com.eldeza.app.ui.viewmodel.C139CloudViewModel
import com.eldeza.app.ui.viewmodel.Pan123CloudViewModel
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel
import com.eldeza.app.ui.viewmodel.ResolveViewModel
import com.eldeza.app.ui.viewmodel.UCCloudViewModel
import com.eldeza.app.ui.viewmodel.XunleiCloudViewModel

/** 解析分享链接：列出分享中的文件，选中的经对应网盘转存后加入下载。 */
@Composable
fun ResolveScreen(
    scrollBehavior: TopAppBarScrollBehavior,
    viewModel: ResolveViewModel,
    quarkCloudViewModel: QuarkCloudViewModel,
    xunleiCloudViewModel: XunleiCloudViewModel,
    baiduCloudViewModel: BaiduCloudViewModel,
    c139CloudViewModel: C139CloudViewModel,
    ucCloudViewModel: UCCloudViewModel,
    pan123CloudViewModel: Pan123CloudViewModel,
) {
    // rememberSaveable keeps the typed link and code when the activity is recreated.
    var link by rememberSaveable { mutableStateOf("") }
    var pwd by rememberSaveable { mutableStateOf("") }

    fun downloadSelected() {
        // Before any successful resolve there is no drive, so the button does nothing.
        val drive = viewModel.drive ?: return
        // The when has no else branch, so every Drive value needs a case here for this to compile.
        val cloudVm = when (drive) {
            Drive.QUARK -> quarkCloudViewModel
            Drive.UC -> ucCloudViewModel
            Drive.XUNLEI -> xunleiCloudViewModel
            Drive.BAIDU -> baiduCloudViewModel
            Drive.C139 -> c139CloudViewModel
            Drive.PAN123 -> pan123CloudViewModel
        }
        // The login is checked at click time. Without an account only a snackbar appears, naming
        // the drive's title, and nothing is saved.
        if (YunXApp.instance.db.accountNow(drive) == null) SnackbarController.show("请先登录${drive.title}")
        else cloudVm.saveShare(viewModel.code, viewModel.pwd, viewModel.selected.toList())
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().nestedScroll(scrollBehavior.nestedScrollConnection),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item {
            OutlinedTextField(
                value = link, onValueChange = { link = it }, label = { Text("分享链接") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            OutlinedTextField(
                value = pwd, onValueChange = { pwd = it }, label = { Text("提取码") },
                singleLine = true, modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled while loading, so this button cannot start a second resolve during one
                // in progress.
                Button(onClick = { viewModel.resolve(link, pwd) }, enabled = !viewModel.loading) { Text("解析") }
                // Enabled only when at least one file is selected, so downloadSelected never sends
                // an empty list.
                Button(onClick = ::downloadSelected, enabled = viewModel.selected.isNotEmpty()) { Text("下载选中") }
                if (viewModel.loading) CircularProgressIndicator(Modifier.size(24.dp))
            }
        }
        // The header appears only when files exist, for example "共 12 项，已选 3 项" with 3 of 12
        // selected.
        if (viewModel.files.isNotEmpty()) item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("共 ${viewModel.files.size} 项，已选 ${viewModel.selected.size} 项", Modifier.weight(1f))
                TextButton(onClick = viewModel::toggleSelectAll) {
                    ShareDetailSelectAllText(viewModel, viewModel.files)(this)
                }
            }
        }
        // The view model's message is shown in the error colour above the file rows.
        viewModel.message?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
        // Rows are keyed by fid, and LazyColumn throws if two files share one. isMultiSelectMode
        // is fixed to true, so every tap toggles selection.
        items(viewModel.files, key = { it.fid }) { file ->
            ShareFileRow(
                file = file,
                onClick = { viewModel.toggleSelect(file) },
                isSelected = file in viewModel.selected,
                isMultiSelectMode = true,
            )
        }
    }
}
