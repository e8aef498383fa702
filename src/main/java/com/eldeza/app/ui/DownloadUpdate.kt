/*
 * Queues the update asset's URL with the download manager under the asset's name, then switches
 * the shared current tab to the download tab.
 */
package com.eldeza.app.ui

import androidx.compose.runtime.MutableState

import com.eldeza.app.data.download.DownloadManager
import com.eldeza.app.data.update.UpdateChecker
import com.eldeza.app.ui.navigation.MainTab

internal suspend fun downloadUpdate(downloadManager: DownloadManager, apk: UpdateChecker.Asset, currentTabState: MutableState<MainTab>) {
    downloadManager.enqueue(apk.downloadUrl, apk.name)
    currentTabState.value = MainTab.Download
}
