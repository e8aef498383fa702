/*
 * Gives the Xunlei and 123 drives a login screen that saves a cookie string through a view model's
 * suspend function. The cookie comes either from the WebView's CookieManager for the drive's base
 * URL, via the top-bar save, or from the pasted dialog text. Each path runs under its own
 * LoginState flag, which disables its button and drives its progress label. A true result shows a
 * success snackbar, closes the dialog and calls onSaved. False shows that path's own failure text
 * and keeps the screen open.
 */
package com.eldeza.app.ui.login

import android.webkit.CookieManager
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.viewmodel.Pan123AccountViewModel
import com.eldeza.app.ui.viewmodel.XunleiAccountViewModel
import kotlinx.coroutines.launch

/**
 * Xunlei login: plugs saveXunleiAccount into the shared cookie screen.
 */
@Composable
fun XunleiLoginScreen(viewModel: XunleiAccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) =
    CookieLoginScreen(Drive.XUNLEI, viewModel::saveXunleiAccount, onBack, onSaved)

/**
 * 123 drive login: plugs savePan123Account into the shared cookie screen.
 */
@Composable
fun Pan123LoginScreen(viewModel: Pan123AccountViewModel, onBack: () -> Unit, onSaved: () -> Unit) =
    CookieLoginScreen(Drive.PAN123, viewModel::savePan123Account, onBack, onSaved)

/** A drive's login without pieces of its own: web login page or a pasted cookie, then [save]. */
@Composable
internal fun CookieLoginScreen(drive: Drive, save: suspend (String) -> Boolean, onBack: () -> Unit, onSaved: () -> Unit) {
    // This is the same URL LoginWebScaffold loads, so the cookies read for it are those the login
    // page set. With a server base it is "<base>/<drive id>", otherwise the drive's host.
    val url = YunXApp.instance.settings.baseOf(drive)
    val s = remember { LoginState() }
    val scope = rememberCoroutineScope()
    // Runs one save under its flag; on success the dialog closes and onSaved follows
    fun run(flag: MutableState<Boolean>, cookie: String, failure: String) = scope.launch {
        flag.value = true
        val saved = save(cookie)
        // The flag is cleared before the result is handled, so the button is usable again whether
        // saving succeeded or not.
        flag.value = false
        if (saved) {
            SnackbarController.show("登录成功")
            s.showCookieDialog.value = false
            onSaved()
        } else {
            SnackbarController.show(failure)
        }
    }
    // The top-bar save sends an empty string when CookieManager has no cookie for the URL, and
    // save decides that is a failure. Both saves are disabled while the web save runs.
    LoginWebScaffold(
        drive = drive,
        state = s,
        onBack = onBack,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(drive.title + "登录") },
                navigationIcon = { BackButtonContent(onBack, s.isSaving, s.isSavingManual)() },
                actions = {
                    TextButton(
                        onClick = { run(s.isSaving, CookieManager.getInstance().getCookie(url).orEmpty(), "未检测到登录态，请先完成登录") },
                        enabled = !s.isSaving.value && !s.isSavingManual.value
                    ) { with(SaveCookieButtonContent(s.isSaving)) { invoke() } }
                }
            )
        },
        dispose = ::WebViewDisposer,
        saveButton = {
            Button(
                onClick = { run(s.isSavingManual, s.cookieInput.value.trim(), "Cookie 无效") },
                enabled = s.cookieInput.value.isNotBlank() && !s.isSavingManual.value
            ) { SaveButtonLabel(s.isSavingManual)(this) }
        }
    )
}
