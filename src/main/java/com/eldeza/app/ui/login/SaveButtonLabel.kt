/*
 * Shows a small progress spinner instead of the save text while the isSavingManual flag reads
 * true. The caller owns that state, so changing it redraws the label.
 */
package com.eldeza.app.ui.login

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

internal class SaveButtonLabel(
    private val isSavingManual: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke(receiver: androidx.compose.foundation.layout.RowScope) {
        if (getIsSavingManual(isSavingManual)) {
            CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            androidx.compose.material3.Text("保存")
        }
    }
}
