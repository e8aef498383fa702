/*
 * Account screen for six cloud drives. Each drive gets a card with its login state and quota, an
 * enter button when logged in, and a 更多 sheet for logging out. Two lists of remembered flags,
 * cloud and sheet, are indexed by drive position. When a cloud flag is set, the screen returns
 * early with that drive's file screen instead of the list, and that screen's exit callback clears
 * the flag. The accounts, drives and logouts lists and the item calls share one index order, so a
 * change to one must be made to all. formatSize renders byte counts here and in the download
 * screens.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.eldeza.app.R
import com.eldeza.app.data.db.AccountEntity
import com.eldeza.app.data.network.model.QuotaInfo
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel
import com.eldeza.app.ui.viewmodel.C139CloudViewModel
import com.eldeza.app.ui.viewmodel.DriveQuotaViewModel
import com.eldeza.app.ui.viewmodel.Pan123CloudViewModel
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel
import com.eldeza.app.ui.viewmodel.UCCloudViewModel
import com.eldeza.app.ui.viewmodel.XunleiCloudViewModel
import kotlinx.coroutines.flow.Flow

/** 网盘页：六个账户卡片；进入某个网盘时显示该网盘页面。 */
@Composable
fun DriveScreen(
    topAppBarScrollBehavior: TopAppBarScrollBehavior,
    quarkAccount: AccountEntity?,
    ucAccount: AccountEntity?,
    xunleiAccount: AccountEntity?,
    baiduAccount: AccountEntity?,
    c139Account: AccountEntity?,
    pan123Account: AccountEntity?,
    quarkCloudViewModel: QuarkCloudViewModel,
    ucCloudViewModel: UCCloudViewModel,
    xunleiCloudViewModel: XunleiCloudViewModel,
    baiduCloudViewModel: BaiduCloudViewModel,
    c139CloudViewModel: C139CloudViewModel,
    pan123CloudViewModel: Pan123CloudViewModel,
    driveQuotaViewModel: DriveQuotaViewModel,
    onQuarkLogin: () -> Unit,
    onQuarkLogout: () -> Unit,
    onQuarkThenDownloads: () -> Unit,
    onUcLogin: () -> Unit,
    onUcLogout: () -> Unit,
    onXunleiLogin: () -> Unit,
    onXunleiLogout: () -> Unit,
    onBaiduLogin: () -> Unit,
    onBaiduLogout: () -> Unit,
    onC139Login: () -> Unit,
    onC139Logout: () -> Unit,
    onPan123Login: () -> Unit,
    onPan123Logout: () -> Unit,
) {
    // 每个网盘：进入网盘与“更多”面板的开关
    val cloud = List(6) { remember { mutableStateOf(false) } }
    // Calling remember inside List creates the twelve states in a fixed order on each composition.
    // Their slots stay stable only while the count stays at six.
    val sheet = List(6) { remember { mutableStateOf(false) } }
    // exit(i) builds a callback that clears cloud[i], given to each drive screen as its back
    // action.
    val exit = { i: Int -> { cloud[i].value = false } }
    when {
        // The first true flag wins. Quark's extra callback leaves the drive before calling
        // onQuarkThenDownloads, while Xunlei, 139 and 123 reuse QuarkCloudScreen with an empty
        // lambda.
        cloud[0].value -> return QuarkCloudScreen(quarkCloudViewModel, "夸克网盘", exit(0)) { cloud[0].value = false; onQuarkThenDownloads() }
        cloud[1].value -> return UCCloudScreen(ucCloudViewModel, exit(1))
        cloud[2].value -> return QuarkCloudScreen(xunleiCloudViewModel, "迅雷云盘", exit(2)) {}
        cloud[3].value -> return BaiduCloudScreen(baiduCloudViewModel, exit(3))
        cloud[4].value -> return QuarkCloudScreen(c139CloudViewModel, "移动云盘", exit(4)) {}
        cloud[5].value -> return QuarkCloudScreen(pan123CloudViewModel, "123云盘", exit(5)) {}
    }
    // Index i here must match drives[i], logouts[i], cloud[i] and sheet[i].
    val accounts = listOf(quarkAccount, ucAccount, xunleiAccount, baiduAccount, c139Account, pan123Account)
    val drives = listOf(
        DriveAccount("quark", "夸克网盘", "登录后浏览、分享与下载夸克网盘文件", R.drawable.ic_quark, quarkAccount != null),
        DriveAccount("uc", "UC网盘", "登录后浏览、分享与下载UC网盘文件", R.drawable.ic_uc, ucAccount != null),
        DriveAccount("xunlei", "迅雷云盘", "登录后浏览与下载迅雷云盘文件", R.drawable.ic_xunlei, xunleiAccount != null),
        DriveAccount("baidu", "百度网盘", "登录后浏览、分享与下载百度网盘文件", R.drawable.ic_baidu, baiduAccount != null),
        DriveAccount("c139", "移动云盘", "登录后浏览与下载移动云盘文件", R.drawable.ic_c139, c139Account != null),
        DriveAccount("pan123", "123云盘", "登录后浏览与下载123云盘文件", R.drawable.ic_pan123, pan123Account != null),
    )
    val logouts = listOf(onQuarkLogout, onUcLogout, onXunleiLogout, onBaiduLogout, onC139Logout, onPan123Logout)
    LazyColumn(
        modifier = Modifier.fillMaxSize().nestedScroll(topAppBarScrollBehavior.nestedScrollConnection),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Four cards come from helpers whose results are invoked with the item scope as receiver.
        // Baidu and 123 use DriveItem with their quota flow directly.
        item { QuarkDriveItem(drives[0], driveQuotaViewModel, onQuarkLogin, cloud[0], sheet[0])(this) }
        item { UcDriveItem(drives[1], driveQuotaViewModel, onUcLogin, cloud[1], sheet[1])(this) }
        item { XunleiDriveItem(drives[2], driveQuotaViewModel, onXunleiLogin, cloud[2], sheet[2])(this) }
        item { DriveItem(drives[3], driveQuotaViewModel.baiduQuota, onBaiduLogin, cloud[3], sheet[3]) }
        item { C139DriveItem(drives[4], driveQuotaViewModel, onC139Login, cloud[4], sheet[4])(this) }
        item { DriveItem(drives[5], driveQuotaViewModel.pan123Quota, onPan123Login, cloud[5], sheet[5]) }
    }
    // Logout closes the sheet before calling that drive's logout callback. A null account shows an
    // empty name after the dot.
    sheet.forEachIndexed { i, show ->
        if (show.value) AccountSheet(drives[i].name, accounts[i]?.name.orEmpty(), { show.value = false }) {
            show.value = false
            logouts[i]()
        }
    }
}

/** Baidu 与 123 的卡片，与其余四个 DriveItem 同样的规则。 */
@Composable
private fun DriveItem(
    account: DriveAccount,
    quotaFlow: Flow<QuotaInfo?>,
    onLogin: () -> Unit,
    showCloud: MutableState<Boolean>,
    showSheet: MutableState<Boolean>,
) {
    // Starts at null, so the quota line stays hidden until the flow emits.
    val quota = quotaFlow.collectAsState(null)
    // When logged out both callbacks are null, so the card hides 更多 and shows 登录 in place of 进入网盘.
    DriveAccountCard(
        account = account,
        quota = quota.value,
        onLoginClick = onLogin,
        onMoreClick = if (account.isLoggedIn) ({ showSheet.value = true }) else null,
        onEnterDriveClick = if (account.isLoggedIn) ({ showCloud.value = true }) else null,
    )
}

/**
 * Wraps the body in a Card and invokes DriveAccountCardLambda's result with the card's
 * ColumnScope.
 */
@Composable
internal fun DriveAccountCard(
    account: DriveAccount,
    quota: QuotaInfo?,
    onLoginClick: () -> Unit,
    onMoreClick: (() -> Unit)?,
    onEnterDriveClick: (() -> Unit)?,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        DriveAccountCardLambda(account, quota, onLoginClick, onMoreClick, onEnterDriveClick)(this)
    }
}

/**
 * The header row holds the icon, texts and optional 更多 button. The bottom button depends on
 * whether onEnterDriveClick is null, not on isLoggedIn itself.
 */
@Composable
internal fun DriveAccountCardContent(
    account: DriveAccount,
    quota: QuotaInfo?,
    onLoginClick: () -> Unit,
    onMoreClick: (() -> Unit)?,
    onEnterDriveClick: (() -> Unit)?,
) {
    Column {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Image(painterResource(account.iconRes), contentDescription = account.name, modifier = Modifier.size(40.dp))
        Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(account.name, style = MaterialTheme.typography.titleMedium)
            Text(account.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                if (account.isLoggedIn) "已登录" else "未登录",
                style = MaterialTheme.typography.labelMedium,
                color = if (account.isLoggedIn) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
            )
            // Shown only when quota data exists, for example 已用 1.5 GB / 共 2.0 TB.
            if (quota != null) Text("已用 ${formatSize(quota.used)} / 共 ${formatSize(quota.total)}", style = MaterialTheme.typography.bodySmall)
        }
        if (onMoreClick != null) IconButton(onClick = onMoreClick) { Icon(Icons.Filled.MoreVert, contentDescription = "更多") }
    }
    Row(modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp)) {
        if (onEnterDriveClick != null) Button(onClick = onEnterDriveClick) { Text("进入网盘") }
        else Button(onClick = onLoginClick) { Text("登录") }
    }
    }
}

/** 已登录账户的“更多”面板。 */
@Composable
private fun AccountSheet(driveName: String, accountName: String, onDismiss: () -> Unit, onLogout: () -> Unit) {
    // 退出登录 does not close the sheet itself; the caller's onLogout does that.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("$driveName · $accountName", style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = onLogout) { Text("退出登录", color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** 1536 -> "1.5 KB" */
fun formatSize(bytes: Long): String {
    // Below 1024, including zero and negative values, the raw count is printed, for example 0 B.
    if (bytes < 1024) return "$bytes B"
    val units = listOf("KB", "MB", "GB", "TB")
    var value = bytes / 1024.0
    var i = 0
    // Divides until the value is under 1024 or the unit is TB. 5368709120 bytes goes 5242880 KB,
    // then 5120 MB, then 5.0 GB. Larger values stay in TB, such as 2048.0 TB.
    while (value >= 1024 && i < units.lastIndex) {
        value /= 1024
        i++
    }
    // format uses the default locale, so the decimal separator may be a comma.
    return "%.1f %s".format(value, units[i])
}
