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
 * 夸克网盘账户卡片的 LazyItemScope Lambda
 */
internal class QuarkDriveItem(
    private val quark: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onQuarkLogin: () -> Unit,
    private val showCloudDelegate: MutableState<Boolean>,
    private val showQuarkSheetDelegate: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(LazyItemScope: LazyItemScope, composer: Composer, changed: Int) {
        // This is the same skip test as the other drive cards: bit 0x10 set, bit 0x01 clear and
        // composer skipping. When it passes, the earlier card is kept.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1346854768,
                    changed,
                    -1,
                    "com.eldeza.app.ui.screens.DriveScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DriveScreen.kt:276)"
                )
            }
            // The initial value is null, so the card composes without a quota until quarkQuota
            // emits.
            val quarkquotaState = driveQuotaViewModel.quarkQuota.collectAsState(null, composer, 0, 1)

            // A logged-out account passes null for both optional handlers. When logged in, they
            // set the sheet or cloud state to true, and anything reading that state recomposes.
            DriveAccountCard(
                account = quark,
                quota = quarkquotaState.value,
                onLoginClick = onQuarkLogin,
                onMoreClick = if (quark.isLoggedIn) {
                    { showQuarkSheetDelegate.value = true }
                } else null,
                onEnterDriveClick = if (quark.isLoggedIn) {
                    { showCloudDelegate.value = true }
                } else null,
                composer,
                0,
                0
            )
            // This closes the trace opened above. It must stay in the same branch as
            // traceEventStart.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
