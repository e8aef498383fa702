/*
 * Draws the contents of the save-cookie button. It shows a small spinner while the shared isSaving
 * flag is true and the label otherwise.
 */
package com.eldeza.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SaveCookieButtonContent(
    private val isSaving: MutableState<Boolean>
) {
    /**
     * Written as a RowScope extension so it can be called inside a Button's content lambda.
     */
    @Composable
    operator fun RowScope.invoke() {
        if (isSaving.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("保存Cookie")
        }
    }
}
