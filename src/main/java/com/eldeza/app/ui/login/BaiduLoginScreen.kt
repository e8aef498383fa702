package com.eldeza.app.ui.login

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel

/** 百度网盘登录：网页登录后保存 Cookie，或手动粘贴。 */
@Composable
fun BaiduLoginScreen(viewModel: BaiduAccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) {
    val isSaving = remember { mutableStateOf(false) }
    val isSavingManual = remember { mutableStateOf(false) }
    val cookieInput = remember { mutableStateOf("") }
    val showCookieDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    BackHandler { if (!isSaving.value && !isSavingManual.value) onBack() }
    LoginWebScaffold(
        url = YunXApp.instance.settings.baseOf(Drive.BAIDU),
        topBar = { BaiduLoginScreenTopBar(onBack, isSaving, isSavingManual, scope, viewModel, onSaved)() },
        showCookieDialog = showCookieDialog,
        cookieInput = cookieInput,
        dispose = ::WebViewDisposableEffect,
        saveButton = { SaveButtonContent(scope, viewModel, onSaved, isSavingManual, cookieInput, showCookieDialog) }
    )
}
