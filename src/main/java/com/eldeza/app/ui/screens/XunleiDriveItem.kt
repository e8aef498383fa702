/*
 * Renders the Xunlei account card in a lazy list: invoke collects xunleiQuota from
 * DriveQuotaViewModel and gives it, with the account and onXunleiLogin, to DriveAccountCard. When
 * logged in, the more action sets showXunleiSheetDelegate to true and the enter action sets
 * showXunleiCloudDelegate to true.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.eldeza.app.ui.viewmodel.DriveQuotaViewModel

/**
 * 迅雷网盘账户卡片的 LazyItemScope Lambda
 */
internal class XunleiDriveItem(
    private val xunlei: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onXunleiLogin: () -> Unit,
    private val showXunleiCloudDelegate: MutableState<Boolean>,
    private val showXunleiSheetDelegate: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The initial value is null until the flow emits. Each later quota recomposes the card
        // through .value.
        val xunleiquotaState = driveQuotaViewModel.xunleiQuota.collectAsState(null)

        // A logged-out account passes null for both optional callbacks, leaving only the login
        // action active.
        DriveAccountCard(
            account = xunlei,
            quota = xunleiquotaState.value,
            onLoginClick = onXunleiLogin,
            onMoreClick = if (xunlei.isLoggedIn) {
                { showXunleiSheetDelegate.value = true }
            } else null,
            onEnterDriveClick = if (xunlei.isLoggedIn) {
                { showXunleiCloudDelegate.value = true }
            } else null
        )
    }
}
