package com.eldeza.app.ui.login

import androidx.compose.runtime.MutableState

// Accessors of the login screens' save and dialog states
internal fun getIsSaving(s: MutableState<Boolean>) = s.value
internal fun setIsSaving(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun getIsSavingManual(s: MutableState<Boolean>) = s.value
internal fun setIsSavingManual(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun getCookieInput(s: MutableState<String>) = s.value
internal fun setShowCookieDialog(s: MutableState<Boolean>, v: Boolean) { s.value = v }
