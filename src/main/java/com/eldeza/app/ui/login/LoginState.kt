package com.eldeza.app.ui.login

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Accessors of the login screens' save and dialog states
internal fun getIsSaving(s: MutableState<Boolean>) = s.value
internal fun setIsSaving(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun getIsSavingManual(s: MutableState<Boolean>) = s.value
internal fun setIsSavingManual(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun getCookieInput(s: MutableState<String>) = s.value
internal fun setShowCookieDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/** A login screen's state: the WebView and pasted-cookie save flags, the pasted cookie and its dialog. */
internal class LoginState {
    val isSaving = mutableStateOf(false)
    val isSavingManual = mutableStateOf(false)
    val cookieInput = mutableStateOf("")
    val showCookieDialog = mutableStateOf(false)
}
