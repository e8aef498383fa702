/*
 * Turns what CloudViewModel reports through show into one QuarkCloudUiState flow for the Quark
 * screen. Three subclasses reuse that mapping for other drives, each by passing its own Drive. The
 * state starts as Loading and is replaced on every reload, extra page or error.
 */
package com.eldeza.app.ui.viewmodel

import androidx.compose.material3.pulltorefresh.PullToRefreshState
import com.eldeza.app.data.network.Drive
import com.eldeza.app.data.network.DriveException
import com.eldeza.app.data.network.model.ShareFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

sealed interface QuarkCloudUiState {
    data object NotLoggedIn : QuarkCloudUiState
    data class WebViewRequired(val url: String) : QuarkCloudUiState
    data object Loading : QuarkCloudUiState
    data class Error(val message: String) : QuarkCloudUiState
    data class Loaded(val files: List<ShareFile>, val pathNames: List<String>) : QuarkCloudUiState
}

/** The Quark drive; Xunlei, 139 and 123 browse the same way. */
open class QuarkCloudViewModel(drive: Drive = Drive.QUARK) : CloudViewModel(drive) {
    private val _uiState = MutableStateFlow<QuarkCloudUiState>(QuarkCloudUiState.Loading)
    val uiState: StateFlow<QuarkCloudUiState> = _uiState
    val pullToRefreshState = PullToRefreshState()

    /**
     * The checks run in order, so a DriveException that is both notLoggedIn and needsWebView
     * yields NotLoggedIn. Any other error becomes Error, with its message or its class name. A
     * null list with no error means loading. Loaded reads pathNames from the path as it stands at
     * this call.
     */
    override fun show(files: List<ShareFile>?, error: Exception?) {
        _uiState.value = when {
            error is DriveException && error.notLoggedIn -> QuarkCloudUiState.NotLoggedIn
            // Carries the drive's base address from settings.
            error is DriveException && error.needsWebView -> QuarkCloudUiState.WebViewRequired(app.settings.baseOf(drive))
            error != null -> QuarkCloudUiState.Error(error.message ?: error.javaClass.simpleName)
            files == null -> QuarkCloudUiState.Loading
            else -> QuarkCloudUiState.Loaded(files, pathNames)
        }
    }
}

class XunleiCloudViewModel : QuarkCloudViewModel(Drive.XUNLEI)

class C139CloudViewModel : QuarkCloudViewModel(Drive.C139)

class Pan123CloudViewModel : QuarkCloudViewModel(Drive.PAN123)
