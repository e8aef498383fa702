/*
 * Shared frame of the cookie login screens: the top bar, a WebView on the drive's login URL, and a
 * bottom button that opens a paste-cookie dialog. Callers supply the top bar and dialog save
 * button. Both read and write the same LoginState this scaffold uses for the dialog flag and text.
 * Back is blocked while either save flag is set.
 */
package com.eldeza.app.ui.login

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive

/**
 * 登录页骨架：顶部栏、驱动器登录网页（链接留在 WebView 内）、底部“手动输入Cookie”及其对话框。
 * [dispose] gives the effect result that frees the WebView when the screen leaves.
 */
@Composable
internal fun LoginWebScaffold(
    drive: Drive,
    state: LoginState,
    onBack: () -> Unit,
    topBar: @Composable () -> Unit,
    dispose: (WebView) -> DisposableEffectResult,
    saveButton: @Composable () -> Unit,
) {
    // The URL is the server base plus drive id when a base is set, otherwise the drive's host.
    val url = YunXApp.instance.settings.baseOf(drive)
    val showCookieDialog = state.showCookieDialog
    val cookieInput = state.cookieInput
    // System back is held while either save runs, like the back button
    BackHandler { if (!state.isSaving.value && !state.isSavingManual.value) onBack() }
    val context = LocalContext.current
    // Keyed on url, the WebView survives recomposition and is rebuilt only when the URL changes.
    // The effect keyed on it then frees the old one.
    val webView = remember(url) {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to a browser.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
    }
    // The caller's dispose decides what happens to the WebView when it leaves composition or is
    // replaced.
    DisposableEffect(webView) { dispose(webView) }
    Scaffold(
        topBar = topBar,
        bottomBar = {
            TextButton(onClick = { showCookieDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
                Text("手动输入Cookie")
            }
        }
    ) { padding ->
        AndroidView(factory = { webView }, modifier = Modifier.padding(padding).fillMaxSize())
    }
    // The dialog edits state.cookieInput directly, so pasted text survives closing and reopening
    // the dialog. Dismissing only hides it.
    if (showCookieDialog.value) {
        AlertDialog(
            onDismissRequest = { showCookieDialog.value = false },
            title = { Text("粘贴登录 Cookie") },
            text = {
                OutlinedTextField(
                    value = cookieInput.value,
                    onValueChange = { cookieInput.value = it },
                    label = { Text("Cookie") }
                )
            },
            confirmButton = saveButton,
            dismissButton = { TextButton(onClick = { showCookieDialog.value = false }) { Text("取消") } }
        )
    }
}
