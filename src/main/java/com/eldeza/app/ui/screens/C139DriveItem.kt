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
 * 移动云盘账户卡片的 LazyItemScope Lambda
 */
internal class C139DriveItem(
    private val c139: DriveAccount,
    private val driveQuotaViewModel: DriveQuotaViewModel,
    private val onC139Login: () -> Unit,
    private val showC139CloudDelegate: MutableState<Boolean>,
    private val showC139SheetDelegate: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {

    override fun invoke(LazyItemScope: LazyItemScope, composer: Composer, changed: Int) {
        // The skip test is bit 0x10 set, bit 0x01 clear and composer skipping. The earlier card is
        // kept without recomposing.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    200931337,
                    changed,
                    -1,
                    "com.eldeza.app.ui.screens.DriveScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DriveScreen.kt:344)"
                )
            }
            // The initial value is null, so the card composes without a quota until c139Quota
            // produces one.
            val c139quotaState = driveQuotaViewModel.c139Quota.collectAsState(null, composer, 0, 1)

            // If c139 is logged out, both optional handlers are null. If logged in, they set
            // showC139SheetDelegate or showC139CloudDelegate to true, and readers of that state
            // recompose.
            DriveAccountCard(
                account = c139,
                quota = c139quotaState.value,
                onLoginClick = onC139Login,
                onMoreClick = if (c139.isLoggedIn) {
                    { showC139SheetDelegate.value = true }
                } else null,
                onEnterDriveClick = if (c139.isLoggedIn) {
                    { showC139CloudDelegate.value = true }
                } else null,
                composer,
                0,
                0
            )
            // This closes the trace event opened above. It stays in the same else branch and uses
            // the same guard.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
