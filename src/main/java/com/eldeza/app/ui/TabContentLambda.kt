/*
 * Draws the body of any one main tab. It holds every cloud view model, login-dialog flag, account
 * view model, account state and the settings that the tab content needs, so a single invoke call
 * can render whichever tab is selected. Each tab's content is wrapped under its own saveable state
 * key, so values it saves survive while another tab is shown and come back when that tab returns.
 * The current tab state and login flags are passed through as the same objects, so the tab content
 * reads and writes the caller's state.
 */
package com.eldeza.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder

import com.eldeza.app.data.db.BaiduAccountEntity
import com.eldeza.app.data.db.C139AccountEntity
import com.eldeza.app.data.db.Pan123AccountEntity
import com.eldeza.app.data.db.QuarkAccountEntity
import com.eldeza.app.data.db.UCAccountEntity
import com.eldeza.app.data.db.XunleiAccountEntity
import com.eldeza.app.data.prefs.SettingsRepository
import com.eldeza.app.ui.navigation.MainTab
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

/**
 * Fields are grouped per cloud provider: a cloud view model, a login-visibility flag with its
 * account view model, and a nullable account state. The drive quota, download and resolve view
 * models and the settings are shared across tabs.
 */
internal class TabContentLambda(
    private val saveableStateHolder: SaveableStateHolder,
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val resolveViewModel: ResolveViewModel,
    private val quarkCloudViewModel: QuarkCloudViewModel,
    private val xunleiCloudViewModel: XunleiCloudViewModel,
    private val baiduCloudViewModel: BaiduCloudViewModel,
    private val c139CloudViewModel: C139CloudViewModel,
    private val ucCloudViewModel: UCCloudViewModel,
    private val pan123CloudViewModel: Pan123CloudViewModel,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val showQuarkLoginState: MutableState<Boolean>,
    private val quarkViewModel: QuarkAccountViewModel,
    private val currentTabState: MutableState<MainTab>,
    private val showUCLoginState: MutableState<Boolean>,
    private val ucViewModel: UCAccountViewModel,
    private val showXunleiLoginState: MutableState<Boolean>,
    private val xunleiViewModel: XunleiAccountViewModel,
    private val showBaiduLoginState: MutableState<Boolean>,
    private val baiduViewModel: BaiduAccountViewModel,
    private val showC139LoginState: MutableState<Boolean>,
    private val c139ViewModel: C139AccountViewModel,
    private val showPan123LoginState: MutableState<Boolean>,
    private val pan123ViewModel: Pan123AccountViewModel,
    private val downloadViewModel: DownloadViewModel,
    private val settings: SettingsRepository,
    private val quarkAccountState: State<QuarkAccountEntity?>,
    private val ucAccountState: State<UCAccountEntity?>,
    private val xunleiAccountState: State<XunleiAccountEntity?>,
    private val baiduAccountState: State<BaiduAccountEntity?>,
    private val c139AccountState: State<C139AccountEntity?>,
    private val pan123AccountState: State<Pan123AccountEntity?>,
) {
    // Called with the tab chosen by the enclosing animated content. That tab both selects what is
    // drawn and keys its saved state.
    @Composable
    fun invoke(animatedVisibilityScope: AnimatedContentScope, tab: MainTab) {
        // Keying by tab keeps each tab's saved values apart. For example, switching from one tab
        // to another and back restores the first tab's rememberSaveable values, as long as this
        // holder is itself kept across recompositions.
        saveableStateHolder.SaveableStateProvider(tab) {
            // Arguments are passed by position, so their order must match TabContent's parameter
            // order exactly. Adding a provider means adding its fields to the constructor and at
            // the matching position here.
            TabContent(tab, scrollBehavior, resolveViewModel, quarkCloudViewModel, xunleiCloudViewModel, baiduCloudViewModel, c139CloudViewModel, ucCloudViewModel, pan123CloudViewModel, driveQuotaViewModel, showQuarkLoginState, quarkViewModel, currentTabState, showUCLoginState, ucViewModel, showXunleiLoginState, xunleiViewModel, showBaiduLoginState, baiduViewModel, showC139LoginState, c139ViewModel, showPan123LoginState, pan123ViewModel, downloadViewModel, settings, quarkAccountState, ucAccountState, xunleiAccountState, baiduAccountState, c139AccountState, pan123AccountState)
        }
    }
}
