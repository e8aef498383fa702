/*
 * Shows the about dialog with the app name and manifest version, a one-line description, a close
 * button and a button that reopens onboarding. appVersion reads versionName from the package
 * manager for the app's own package.
 */
package com.eldeza.app.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.eldeza.app.R

/** The app's version name, from its manifest. */
internal fun appVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

@Composable
fun AboutScreen(onDismiss: () -> Unit, onOnboardingClick: () -> Unit) {
    // If the manifest has no versionName, orEmpty gives "", and the title line ends with a bare
    // space.
    val version = appVersion(LocalContext.current)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("关于") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${stringResource(R.string.app_name)} $version")
                Text("六家网盘的客户端：浏览和管理文件、解析分享链接，并用自带的多线程下载器下载。")
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
        dismissButton = { TextButton(onClick = onOnboardingClick) { Text("新手引导") } },
    )
}
