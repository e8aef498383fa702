package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.eldeza.app.data.network.model.QuotaInfo

/**
 * DriveAccountCard 卡片内容的 Lambda (Function3)。
 */
internal class DriveAccountCardLambdaOptimized(
    private val account: DriveAccount,
    private val quota: QuotaInfo?,
    private val onLoginClick: () -> Unit,
    private val onMoreClick: (() -> Unit)?,
    private val onEnterDriveClick: (() -> Unit)?
) : Function3<ColumnScope, Composer, Int, Unit> {

    override fun invoke(ColumnScope: ColumnScope, composer: Composer, changed: Int) {
        // Skips only when bit 0x10 of changed is set, bit 0x01 is clear and the composer allows
        // skipping. The card's earlier output is then kept and nothing below runs.
        if ((changed and 0x11) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Each traceEventStart is paired with the guarded traceEventEnd below. The skip path
        // returns first, so it opens no trace event.
        if (isTraceInProgress()) {
            traceEventStart(
                1758092507,
                changed,
                -1,
                "com.eldeza.app.ui.screens.DriveAccountCard.<anonymous> (DriveScreen.kt:492)"
            )
        }
        
        DriveAccountCardContent(
            account = account,
            quota = quota,
            onLoginClick = onLoginClick,
            onMoreClick = onMoreClick,
            onEnterDriveClick = onEnterDriveClick,
            composer,
            0,
            0
        )
        
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
