/*
 * Builds the app's only screen. The activity hosts a Compose tree in which MainScreen creates each
 * drive's account view model, the tab state and six login flags, and hands them to
 * TabContentLambda. While any login flag is set, that drive's login screen replaces the whole
 * scaffold. Otherwise a top bar, a bottom tab bar and animated tab content are shown. The update
 * offer, the storage permission request and the snackbar collection each start once, when
 * MainScreen first enters composition. The onboarding dialog shows until its flag is written to
 * shared preferences.
 */
package com.eldeza.app

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.eldeza.app.data.update.UpdateChecker
import com.eldeza.app.ui.AboutDialogLambda
import com.eldeza.app.ui.SnackbarController
import com.eldeza.app.ui.TabContentLambda
import com.eldeza.app.ui.downloadUpdate
import com.eldeza.app.ui.login.BaiduLoginScreen
import com.eldeza.app.ui.login.C139LoginScreen
import com.eldeza.app.ui.login.Pan123LoginScreen
import com.eldeza.app.ui.login.QuarkLoginScreen
import com.eldeza.app.ui.login.UCLoginScreen
import com.eldeza.app.ui.login.XunleiLoginScreen
import com.eldeza.app.ui.navigation.MainTab
import com.eldeza.app.ui.requestStoragePermission
import com.eldeza.app.ui.screens.appVersion
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel
import com.eldeza.app.ui.viewmodel.C139AccountViewModel
import com.eldeza.app.ui.viewmodel.Pan123AccountViewModel
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel
import com.eldeza.app.ui.viewmodel.UCAccountViewModel
import com.eldeza.app.ui.viewmodel.XunleiAccountViewModel
import kotlinx.coroutines.launch

/**
 * Only sets the Compose content; all state lives in MainScreen and the view models it obtains.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { MainScreen() } }
    }
}

@Composable
private fun MainScreen() {
    val context = LocalContext.current
    val app = YunXApp.instance
    val prefs = remember { context.getSharedPreferences("yunx_prefs", Context.MODE_PRIVATE) }
    // Saveable, so the selected tab survives configuration changes; Resolve is the tab shown
    // first.
    val currentTab = rememberSaveable { mutableStateOf(MainTab.Resolve) }
    // Read from preferences when first composed; the dialog keeps showing until its close handler
    // writes onboarding_shown as true.
    val showOnboarding = remember { mutableStateOf(!prefs.getBoolean("onboarding_shown", false)) }
    val showAbout = remember { mutableStateOf(false) }
    // Six login flags, one per drive, in the order the when below maps them: 0 Quark, 1 UC, 2
    // Xunlei, 3 Baidu, 4 C139, 5 Pan123. The remember calls run in the same order on every
    // composition, so each flag keeps its slot.
    val logins = List(6) { remember { mutableStateOf(false) } }
    val quarkViewModel = viewModel<QuarkAccountViewModel>()
    val ucViewModel = viewModel<UCAccountViewModel>()
    val xunleiViewModel = viewModel<XunleiAccountViewModel>()
    val baiduViewModel = viewModel<BaiduAccountViewModel>()
    val c139ViewModel = viewModel<C139AccountViewModel>()
    val pan123ViewModel = viewModel<Pan123AccountViewModel>()
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()
    // Receives the login flags paired with each drive's view model and its collected account
    // state; setting one of these flags from anywhere switches to the login screen below.
    val tabContent = TabContentLambda(
        rememberSaveableStateHolder(), scrollBehavior, viewModel(), viewModel(), viewModel(), viewModel(), viewModel(),
        viewModel(), viewModel(), viewModel(), logins[0], quarkViewModel, currentTab, logins[1], ucViewModel, logins[2],
        xunleiViewModel, logins[3], baiduViewModel, logins[4], c139ViewModel, logins[5], pan123ViewModel, viewModel(),
        app.settings, quarkViewModel.account.collectAsState(), ucViewModel.account.collectAsState(),
        xunleiViewModel.account.collectAsState(), baiduViewModel.account.collectAsState(),
        c139ViewModel.account.collectAsState(), pan123ViewModel.account.collectAsState(),
    )
    // The permission answer is not acted on here; the launcher only has to exist before the
    // request below.
    val storagePermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {}
    // Runs once, when MainScreen first enters composition.
    LaunchedEffect(Unit) { requestStoragePermission(storagePermissionLauncher) }

    val snackbarHostState = remember { SnackbarHostState() }
    // showSnackbar suspends until the current message is gone, so queued messages appear one after
    // another.
    LaunchedEffect(Unit) { SnackbarController.messages.collect { snackbarHostState.showSnackbar(it) } }
    // 在登录页之前组合：登录页打开时不离开组合，已回答的更新提示不会再出现
    UpdateOffer(UpdateChecker(app.settings), context) { asset ->
        downloadUpdate(app.downloadManager, asset, currentTab)
    }
    // 登录页盖住主界面，保存或返回后关闭
    val login = logins.indexOfFirst { it.value }
    // When several flags are set, indexOfFirst picks the lowest index: with flags 1 and 4 both
    // set, the UC screen shows. A result of -1 means none is set.
    if (login >= 0) {
        // Clears only the flag that opened this screen; it is passed as both callbacks, so saving
        // and going back close the screen alike.
        val close = { logins[login].value = false }
        Box(modifier = Modifier.fillMaxSize()) {
            when (login) {
                0 -> QuarkLoginScreen(quarkViewModel, close, close)
                1 -> UCLoginScreen(ucViewModel, close, close)
                2 -> XunleiLoginScreen(xunleiViewModel, close, close)
                3 -> BaiduLoginScreen(baiduViewModel, close, close)
                4 -> C139LoginScreen(c139ViewModel, close, close)
                else -> Pan123LoginScreen(pan123ViewModel, close, close)
            }
            // The scaffold's snackbar host is not composed while a login screen is up, so this
            // host shows the messages instead.
            SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
        }
        // Skips the scaffold and the dialogs below while a login screen is shown.
        return
    }

    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                actions = { IconButton(onClick = { showAbout.value = true }) { Icon(Icons.Outlined.Info, contentDescription = "关于") } },
                scrollBehavior = scrollBehavior,
            )
        },
        bottomBar = {
            NavigationBar {
                // One item per MainTab entry, in declaration order; tapping an item writes
                // currentTab, which drives the AnimatedContent below.
                MainTab.entries.forEach { tab ->
                    val selected = tab == currentTab.value
                    NavigationBarItem(
                        selected = selected,
                        onClick = { currentTab.value = tab },
                        icon = { Icon(if (selected) tab.selectedIcon else tab.unselectedIcon, contentDescription = null) },
                        label = { Text(tab.title) },
                    )
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            // The animation is keyed on the tab value, so switching tabs animates from the old
            // content to the new.
            AnimatedContent(targetState = currentTab.value, label = "mainTab") { tab -> tabContent.invoke(this, tab) }
        }
    }

    val aboutDialog = AboutDialogLambda(showAbout, context, showOnboarding)
    // Visibility follows showAbout, which the top bar's info button sets.
    AnimatedVisibility(visible = showAbout.value) { aboutDialog.invoke(this) }
    if (showOnboarding.value) {
        OnboardingDialog {
            // Persisted before hiding, so the dialog stays hidden on later launches; apply writes
            // asynchronously.
            prefs.edit().putBoolean("onboarding_shown", true).apply()
            showOnboarding.value = false
        }
    }
}

@Composable
private fun OnboardingDialog(onClose: () -> Unit) {
    // A dismissal outside the dialog and the confirm button both call onClose, so either one marks
    // onboarding as shown.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("欢迎使用") },
        text = { Text("1. 在「网盘」页登录你的网盘账户，浏览、分享与下载文件。\n2. 在「解析」页粘贴分享链接，选择文件后下载。\n3. 在「下载」页查看进度，暂停、继续或删除任务。\n4. 在「我的」页设置下载线程数。") },
        confirmButton = { TextButton(onClick = onClose) { Text("开始使用") } },
    )
}

/** 启动时检查一次更新；有新版本时询问是否下载。 */
@Composable
private fun UpdateOffer(checker: UpdateChecker, context: Context, onDownload: suspend (UpdateChecker.Asset) -> Unit) {
    // Null until the check finds a release worth offering; every button and a dismissal set it
    // back to null.
    val offer = remember { mutableStateOf<UpdateChecker.Release?>(null) }
    // Tied to this composable, so a download started from the dialog is cancelled if UpdateOffer
    // leaves composition.
    val scope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        val current = appVersion(context)
        // Offered only when the latest release is newer than the running version and has at least
        // one asset; a null from latest() leaves no offer.
        offer.value = checker.latest()?.takeIf { UpdateChecker.isNewer(it.version, current) && it.assets.isNotEmpty() }
    }
    // No dialog while there is nothing to offer.
    val release = offer.value ?: return
    // Confirming closes the dialog first, then downloads the first asset in the remembered scope.
    AlertDialog(
        onDismissRequest = { offer.value = null },
        title = { Text("发现新版本 ${release.version}") },
        text = { Text("是否下载新版本？") },
        confirmButton = {
            TextButton(onClick = {
                offer.value = null
                scope.launch { onDownload(release.assets.first()) }
            }) { Text("下载更新") }
        },
        dismissButton = { TextButton(onClick = { offer.value = null }) { Text("以后再说") } },
    )
}
