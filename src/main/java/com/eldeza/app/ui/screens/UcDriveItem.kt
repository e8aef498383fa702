package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(LazyItemScope: LazyItemScope, composer: Composer, changed: Int) {
        // On skip, this returns at once, so no trace event is opened and ucQuota is not collected.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                89340807,
                changed,
                -1,
                "com.eldeza.app.ui.screens.DriveScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DriveScreen.kt:293)"
            )
        }
        // null is the initial value. The card gets no quota until ucQuota emits.
        val ucquotaState = driveQuotaViewModel.ucQuota.collectAsState(null, composer, 0, 1)

        // When uc is not logged in, both optional handlers are null. Otherwise they set
        // showUCSheetDelegate or showUCCloudDelegate to true, which recomposes their readers.
        DriveAccountCard(
            account = uc,
            quota = ucquotaState.value,
            onLoginClick = onUCLogin,
            onMoreClick = if (uc.isLoggedIn) {
                { showUCSheetDelegate.value = true }
            } else null,
            onEnterDriveClick = if (uc.isLoggedIn) {
                { showUCCloudDelegate.value = true }
            } else null,
            composer,
            0,
            0
        )
        // This pairs with traceEventStart above, under the same isTraceInProgress guard.
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
