/*
 * Shows the Quark account card in a lazy list: invoke collects the Quark quota from
 * DriveQuotaViewModel and hands it to DriveAccountCard along with the account and login callback.
 * Once logged in, the more action sets showQuarkSheetDelegate and the enter action sets
 * showCloudDelegate, both to true.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.eldeza.app.ui.viewmodel.DriveQuotaViewModel

/**
 * 夸克网盘账户卡片的 LazyItemScope Lambda
 */
internal class QuarkDriveItem(
    private val quark: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onQuarkLogin: () -> Unit,
    private val showCloudDelegate: MutableState<Boolean>,
    private val showQuarkSheetDelegate: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Starts as null until the quota flow emits. Later emissions recompose the card through
        // .value.
        val quarkquotaState = driveQuotaViewModel.quarkQuota.collectAsState(null)

        // A logged-out account gets null for both optional callbacks, so it offers login only.
        DriveAccountCard(
            account = quark,
            quota = quarkquotaState.value,
            onLoginClick = onQuarkLogin,
            onMoreClick = if (quark.isLoggedIn) {
                { showQuarkSheetDelegate.value = true }
            } else null,
            onEnterDriveClick = if (quark.isLoggedIn) {
                { showCloudDelegate.value = true }
            } else null
        )
    }
}
