package com.eldeza.app.ui.login

import android.webkit.CookieManager
import androidx.activity.compose.BackHandler
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.viewmodel.Pan123AccountViewModel
import com.eldeza.app.ui.viewmodel.XunleiAccountViewModel
import kotlinx.coroutines.launch

@Composable
fun XunleiLoginScreen(viewModel: XunleiAccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) =
    CookieLoginScreen(Drive.XUNLEI, viewModel::saveXunleiAccount, onBack, onSaved)

@Composable
fun Pan123LoginScreen(viewModel: Pan123AccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) =
    CookieLoginScreen(Drive.PAN123, viewModel::savePan123Account, onBack, onSaved)

/** A drive's login without pieces of its own: web login page or a pasted cookie, then [save]. */
@Composable
internal fun CookieLoginScreen(drive: Drive, save: suspend (String) -> Boolean, onBack: () -> Unit, onSaved: () -> Unit) {
    val url = YunXApp.instance.settings.baseOf(drive)
    val isSaving = remember { mutableStateOf(false) }
    val isSavingManual = remember { mutableStateOf(false) }
    val cookieInput = remember { mutableStateOf("") }
    val showCookieDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    BackHandler { if (!isSaving.value && !isSavingManual.value) onBack() }
    // Runs one save under its flag; on success the dialog closes and onSaved follows
    fun run(flag: MutableState<Boolean>, cookie: String, failure: String) = scope.launch {
        flag.value = true
        val saved = save(cookie)
        flag.value = false
        if (saved) {
            SnackbarController.show("登录成功")
            showCookieDialog.value = false
            onSaved()
        } else {
            SnackbarController.show(failure)
        }
    }
    LoginWebScaffold(
        url = url,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(drive.title + "登录") },
                navigationIcon = { BackButtonContent(onBack, isSaving, isSavingManual)() },
                actions = {
                    TextButton(
                        onClick = { run(isSaving, CookieManager.getInstance().getCookie(url).orEmpty(), "未检测到登录态，请先完成登录") },
                        enabled = !isSaving.value && !isSavingManual.value
                    ) { with(SaveCookieButtonContent(isSaving)) { invoke() } }
                }
            )
        },
        showCookieDialog = showCookieDialog,
        cookieInput = cookieInput,
        dispose = ::WebViewDisposer,
        saveButton = {
            Button(
                onClick = { run(isSavingManual, cookieInput.value.trim(), "Cookie 无效") },
                enabled = cookieInput.value.isNotBlank() && !isSavingManual.value
            ) { SaveButtonLabel(isSavingManual)(this) }
        }
    )
}
