package com.eldeza.app.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.C139AccountViewModel

/** 移动云盘登录：网页登录后保存 Cookie，或手动粘贴。 */
@Composable
fun C139LoginScreen(viewModel: C139AccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) {
    val isSaving = remember { mutableStateOf(false) }
    val isSavingManual = remember { mutableStateOf(false) }
    val cookieInput = remember { mutableStateOf("") }
    val showCookieDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    BackHandler { if (!isSaving.value && !isSavingManual.value) onBack() }
    LoginWebScaffold(
        url = YunXApp.instance.settings.baseOf(Drive.C139),
        topBar = { C139LoginScreenTopBar(onBack, isSaving, isSavingManual, scope, viewModel, onSaved) },
        showCookieDialog = showCookieDialog,
        cookieInput = cookieInput,
        dispose = ::C139LoginScreenWebViewDisposable,
        saveButton = { LoginSaveButtonContent(scope, viewModel, onSaved, isSavingManual, cookieInput, showCookieDialog)() }
    )
}
