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
 * 迅雷网盘账户卡片的 LazyItemScope Lambda
 */
internal class XunleiDriveItem(
    private val xunlei: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onXunleiLogin: () -> Unit,
    private val showXunleiCloudDelegate: MutableState<Boolean>,
    private val showXunleiSheetDelegate: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(LazyItemScope: LazyItemScope, composer: Composer, changed: Int) {
        // The card is skipped only when bit 0x10 of changed is set, bit 0x01 is clear and the
        // composer is skipping. The previous output then stays on screen.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    145136072,
                    changed,
                    -1,
                    "com.eldeza.app.ui.screens.DriveScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DriveScreen.kt:310)"
                )
            }
            // The collection starts from null, so the card shows no quota until xunleiQuota emits.
            val xunleiquotaState = driveQuotaViewModel.xunleiQuota.collectAsState(null, composer, 0, 1)

            // The more and enter-drive handlers exist only when xunlei is logged in. Each one sets
            // its MutableState to true, which recomposes readers of that state.
            DriveAccountCard(
                account = xunlei,
                quota = xunleiquotaState.value,
                onLoginClick = onXunleiLogin,
                onMoreClick = if (xunlei.isLoggedIn) {
                    { showXunleiSheetDelegate.value = true }
                } else null,
                onEnterDriveClick = if (xunlei.isLoggedIn) {
                    { showXunleiCloudDelegate.value = true }
                } else null,
                composer,
                0,
                0
            )
            // This ends the trace started above. Both calls sit inside the else branch, so a skip
            // opens and closes nothing.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
