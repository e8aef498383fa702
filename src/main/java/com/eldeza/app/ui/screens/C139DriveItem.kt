/*
 * Shows the C139 account card as a lazy list item: invoke collects the C139 quota from
 * DriveQuotaViewModel and passes it, with the account and callbacks, to DriveAccountCard. The more
 * and enter-drive actions are wired only when logged in, and each one just sets one of the two
 * shared MutableState flags to true.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.eldeza.app.ui.viewmodel.DriveQuotaViewModel

/**
 * 移动云盘账户卡片的 LazyItemScope Lambda
 */
internal class C139DriveItem(
    private val c139: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onC139Login: () -> Unit,
    private val showC139CloudDelegate: MutableState<Boolean>,
    private val showC139SheetDelegate: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The value is null until the flow first emits. Reading .value below makes this card
        // recompose whenever a new quota arrives.
        val c139quotaState = driveQuotaViewModel.c139Quota.collectAsState(null)

        // When isLoggedIn is false, both optional callbacks are null, and only the login action
        // reaches the card.
        DriveAccountCard(
            account = c139,
            quota = c139quotaState.value,
            onLoginClick = onC139Login,
            onMoreClick = if (c139.isLoggedIn) {
                { showC139SheetDelegate.value = true }
            } else null,
            onEnterDriveClick = if (c139.isLoggedIn) {
                { showC139CloudDelegate.value = true }
            } else null
        )
    }
}
