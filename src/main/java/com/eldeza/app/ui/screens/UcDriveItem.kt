/*
 * Builds the UC account card for a lazy list: invoke collects ucQuota from DriveQuotaViewModel and
 * passes it to DriveAccountCard together with the account and onUCLogin. The sheet and cloud
 * actions exist only for a logged-in account, and each only sets its MutableState flag to true.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.eldeza.app.ui.viewmodel.DriveQuotaViewModel

/**
 * UC网盘账户卡片 LazyItemScope Lambda
 */
internal class UcDriveItem(
    private val uc: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onUCLogin: () -> Unit,
    private val showUCCloudDelegate: MutableState<Boolean>,
    private val showUCSheetDelegate: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // This is null until the first emission. Reading .value ties later quota updates to
        // recomposition of this card.
        val ucquotaState = driveQuotaViewModel.ucQuota.collectAsState(null)

        // If isLoggedIn is false, onMoreClick and onEnterDriveClick are both null, and only the
        // login action remains.
        DriveAccountCard(
            account = uc,
            quota = ucquotaState.value,
            onLoginClick = onUCLogin,
            onMoreClick = if (uc.isLoggedIn) {
                { showUCSheetDelegate.value = true }
            } else null,
            onEnterDriveClick = if (uc.isLoggedIn) {
                { showUCCloudDelegate.value = true }
            } else null
        )
    }
}
