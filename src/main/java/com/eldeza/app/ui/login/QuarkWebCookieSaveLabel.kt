/*
 * Shows the web-save button's content: a small spinner while isSaving is raised, otherwise the
 * "保存Cookie" text.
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

class QuarkWebCookieSaveLabel(
    private val isSaving: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        if (isSaving.value) {
            CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
        } else {
            Text("保存Cookie")
        }
    }
}
