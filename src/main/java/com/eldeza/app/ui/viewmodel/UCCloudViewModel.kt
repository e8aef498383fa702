/*
 * Turns CloudViewModel's show calls for the UC drive into a UCCloudUiState flow that includes a
 * password gate. verifyPwd stores the password that later list calls send, then reloads quietly.
 * If the server refuses, the state goes back to NeedPassword and error holds the server's message.
 */
package com.eldeza.app.ui.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.eldeza.app.data.network.Drive
import com.eldeza.app.data.network.DriveException
import com.eldeza.app.data.network.model.ShareFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

sealed interface UCCloudUiState {
    data object Loading : UCCloudUiState
    data object NeedPassword : UCCloudUiState
    data class Error(val message: String) : UCCloudUiState
    data class Content(val items: List<ShareFile>) : UCCloudUiState
}

/** The UC drive: lists in pages, behind the password the server may ask for. */
class UCCloudViewModel : CloudViewModel(Drive.UC) {
    private val _uiState = MutableStateFlow<UCCloudUiState>(UCCloudUiState.Loading)
    val uiState: StateFlow<UCCloudUiState> = _uiState
    /**
     * Pages of 20 instead of the base 100, so loadMore asks for pages more often.
     */
    override val pageSize = 20

    /** The password gate's message: the server's refusal of the last password. */
    var error by mutableStateOf<String?>(null)
        private set
    val loading get() = isLoading
    val selectionMode get() = multiSelectMode

    fun isSelected(entry: ShareFile) = entry in selected

    fun verifyPwd(pwd: String) {
        password = pwd
        // A quiet reload keeps the gate on screen until the result comes back.
        reload(quiet = true)
    }

    override fun show(files: List<ShareFile>?, error: Exception?) {
        // The gate shows when the server asks for a password, or when a password was already set
        // and the call fails with 403. In the first case error is cleared; in the second it keeps
        // the refusal text.
        if (error is DriveException && (error.needsPassword || password != null && error.code == 403)) {
            this.error = if (error.needsPassword) null else error.message
            _uiState.value = UCCloudUiState.NeedPassword
            return
        }
        // A successful list clears the old refusal, so it does not show up at the next gate.
        if (files != null) this.error = null
        _uiState.value = when {
            error != null -> UCCloudUiState.Error(error.message ?: error.javaClass.simpleName)
            files == null -> UCCloudUiState.Loading
            else -> UCCloudUiState.Content(files)
        }
    }
}
