/*
 * Renders the screen for the selected main tab, passing each screen only the view models, account
 * states and callbacks it uses. The caller owns every piece of state here. Login callbacks do not
 * log in themselves. They only set the matching caller-owned MutableState flag to true, so the
 * caller must watch those flags to show a login flow. Moving from the drive screen to downloads
 * works by writing currentTab, not by changing `tab` directly. Every screen gets the same
 * scrollBehavior, so the top app bar responds the same way to scrolling on each of them.
 */
package com.eldeza.app.ui

import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.eldeza.app.data.db.BaiduAccountEntity
import com.eldeza.app.data.db.C139AccountEntity
import com.eldeza.app.data.db.Pan123AccountEntity
import com.eldeza.app.data.db.QuarkAccountEntity
import com.eldeza.app.data.db.UCAccountEntity
import com.eldeza.app.data.db.XunleiAccountEntity
import com.eldeza.app.data.prefs.SettingsRepository
import com.eldeza.app.ui.navigation.MainTab
import com.eldeza.app.ui.screens.DownloadScreen
import com.eldeza.app.ui.screens.DriveScreen
import com.eldeza.app.ui.screens.ResolveScreen
import com.eldeza.app.ui.screens.SettingsScreen
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel
import com.eldeza.app.ui.viewmodel.C139AccountViewModel
import com.eldeza.app.ui.viewmodel.C139CloudViewModel
import com.eldeza.app.ui.viewmodel.DownloadViewModel
import com.eldeza.app.ui.viewmodel.DriveQuotaViewModel
import com.eldeza.app.ui.viewmodel.Pan123AccountViewModel
import com.eldeza.app.ui.viewmodel.Pan123CloudViewModel
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel
import com.eldeza.app.ui.viewmodel.ResolveViewModel
import com.eldeza.app.ui.viewmodel.UCAccountViewModel
import com.eldeza.app.ui.viewmodel.UCCloudViewModel
import com.eldeza.app.ui.viewmodel.XunleiAccountViewModel
import com.eldeza.app.ui.viewmodel.XunleiCloudViewModel

/*
 * 根据当前选中的主标签页显示对应的页面。
 */
@Composable
internal fun TabContent(
    tab: MainTab,
    scrollBehavior: TopAppBarScrollBehavior,
    resolveViewModel: ResolveViewModel,
    quarkCloudViewModel: QuarkCloudViewModel,
    xunleiCloudViewModel: XunleiCloudViewModel,
    baiduCloudViewModel: BaiduCloudViewModel,
    c139CloudViewModel: C139CloudViewModel,
    ucCloudViewModel: UCCloudViewModel,
    pan123CloudViewModel: Pan123CloudViewModel,
    driveQuotaViewModel: DriveQuotaViewModel,
    showQuarkLogin: MutableState<Boolean>,
    quarkViewModel: QuarkAccountViewModel,
    currentTab: MutableState<MainTab>,
    showUCLogin: MutableState<Boolean>,
    ucViewModel: UCAccountViewModel,
    showXunleiLogin: MutableState<Boolean>,
    xunleiViewModel: XunleiAccountViewModel,
    showBaiduLogin: MutableState<Boolean>,
    baiduViewModel: BaiduAccountViewModel,
    showC139Login: MutableState<Boolean>,
    c139ViewModel: C139AccountViewModel,
    showPan123Login: MutableState<Boolean>,
    pan123ViewModel: Pan123AccountViewModel,
    downloadViewModel: DownloadViewModel,
    settings: SettingsRepository,
    quarkAccount: State<QuarkAccountEntity?>,
    ucAccount: State<UCAccountEntity?>,
    xunleiAccount: State<XunleiAccountEntity?>,
    baiduAccount: State<BaiduAccountEntity?>,
    c139Account: State<C139AccountEntity?>,
    pan123Account: State<Pan123AccountEntity?>,
) {
    // Each composition builds exactly one branch. When the tab changes, Compose drops the previous
    // screen from composition, so any state it kept with remember is lost. State held in the
    // passed view models outlives the switch.
    when (tab) {
        // The six cloud view models passed here are the same instances given to DriveScreen. Any
        // state they hold is therefore shared between the resolve and drive screens.
        MainTab.Resolve -> ResolveScreen(
            scrollBehavior = scrollBehavior,
            viewModel = resolveViewModel,
            quarkCloudViewModel = quarkCloudViewModel,
            xunleiCloudViewModel = xunleiCloudViewModel,
            baiduCloudViewModel = baiduCloudViewModel,
            c139CloudViewModel = c139CloudViewModel,
            ucCloudViewModel = ucCloudViewModel,
            pan123CloudViewModel = pan123CloudViewModel,
        )

        // Each account State is read with .value here rather than inside DriveScreen. That read
        // subscribes this function to all six accounts, so a change to any of them recomposes it,
        // and DriveScreen receives plain nullable entities. Logout callbacks are method references
        // bound straight to the account view models. onQuarkThenDownloads switches the caller's
        // tab to Download.
        MainTab.Drive -> DriveScreen(
            topAppBarScrollBehavior = scrollBehavior,
            quarkAccount = quarkAccount.value,
            ucAccount = ucAccount.value,
            xunleiAccount = xunleiAccount.value,
            baiduAccount = baiduAccount.value,
            c139Account = c139Account.value,
            pan123Account = pan123Account.value,
            quarkCloudViewModel = quarkCloudViewModel,
            ucCloudViewModel = ucCloudViewModel,
            xunleiCloudViewModel = xunleiCloudViewModel,
            baiduCloudViewModel = baiduCloudViewModel,
            c139CloudViewModel = c139CloudViewModel,
            pan123CloudViewModel = pan123CloudViewModel,
            driveQuotaViewModel = driveQuotaViewModel,
            onQuarkLogin = { showQuarkLogin.value = true },
            onQuarkLogout = quarkViewModel::logout,
            onQuarkThenDownloads = { currentTab.value = MainTab.Download },
            onUcLogin = { showUCLogin.value = true },
            onUcLogout = ucViewModel::logout,
            onXunleiLogin = { showXunleiLogin.value = true },
            onXunleiLogout = xunleiViewModel::logout,
            onBaiduLogin = { showBaiduLogin.value = true },
            onBaiduLogout = baiduViewModel::logout,
            onC139Login = { showC139Login.value = true },
            onC139Logout = c139ViewModel::logout,
            onPan123Login = { showPan123Login.value = true },
            onPan123Logout = pan123ViewModel::logout,
        )

        // The download screen depends only on downloadViewModel and shares no account or cloud
        // state with the other tabs.
        MainTab.Download -> DownloadScreen(
            topAppBarScrollBehavior = scrollBehavior,
            viewModel = downloadViewModel,
        )

        // downloadThreads is read from SettingsRepository during composition, and the change
        // callback writes the new value back to the same property. No range check is applied at
        // this level.
        MainTab.Settings -> SettingsScreen(
            topAppBarScrollBehavior = scrollBehavior,
            downloadThreads = settings.downloadThreads,
            onDownloadThreadsChange = { settings.downloadThreads = it },
        )
    }
}
