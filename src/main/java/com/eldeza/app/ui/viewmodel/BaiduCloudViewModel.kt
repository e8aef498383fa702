/*
 * Turns each show call into one UI state for the Baidu browser. An error takes priority. A null
 * file list means loading. Otherwise the files are shown under the current pathNames.
 */
package com.eldeza.app.ui.viewmodel

import com.eldeza.app.data.network.Drive
import com.eldeza.app.data.network.model.ShareFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

sealed interface BaiduCloudUiState {
    data object Loading : BaiduCloudUiState
    data class Error(val message: String) : BaiduCloudUiState
    data class Loaded(val pathNames: List<String>, val files: List<ShareFile>) : BaiduCloudUiState
}

class BaiduCloudViewModel : CloudViewModel(Drive.BAIDU) {
    private val _uiState = MutableStateFlow<BaiduCloudUiState>(BaiduCloudUiState.Loading)
    val uiState: StateFlow<BaiduCloudUiState> = _uiState

    override fun show(files: List<ShareFile>?, error: Exception?) {
        _uiState.value = when {
            // An exception with no message falls back to its class's simple name, for example
            // "IOException".
            error != null -> BaiduCloudUiState.Error(error.message ?: error.javaClass.simpleName)
            files == null -> BaiduCloudUiState.Loading
            else -> BaiduCloudUiState.Loaded(pathNames, files)
        }
    }
}
