/*
 * Process-wide stream of snackbar texts: show emits without suspending into a 16-slot extra
 * buffer, ignoring tryEmit's result.
 */
package com.eldeza.app.ui

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Messages for the main screen's snackbar host. */
object SnackbarController {
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 16)
    val messages: SharedFlow<String> = _messages

    fun show(message: String) {
        _messages.tryEmit(message)
    }
}
