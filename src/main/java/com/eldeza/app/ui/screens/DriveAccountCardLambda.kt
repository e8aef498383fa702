/*
 * Wraps DriveAccountCardContent as a function object that takes a ColumnScope, so it can serve as
 * a card's content lambda.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.eldeza.app.data.network.model.QuotaInfo

/**
 * DriveAccountCard 卡片内容的 Lambda (Function3)。
 */
internal class DriveAccountCardLambda(
    private val account: DriveAccount,
    private val quota: QuotaInfo?,
    private val onLoginClick: () -> Unit,
    private val onMoreClick: (() -> Unit)?,
    private val onEnterDriveClick: (() -> Unit)?
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // All five constructor values pass through unchanged. Null onMoreClick or
        // onEnterDriveClick stays null here.
        DriveAccountCardContent(
            account = account,
            quota = quota,
            onLoginClick = onLoginClick,
            onMoreClick = onMoreClick,
            onEnterDriveClick = onEnterDriveClick
        )
    }
}
