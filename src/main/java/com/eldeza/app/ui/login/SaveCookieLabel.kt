/*
 * Draws the cookie-save button's label: an 18dp spinner while the saving flag is true, otherwise
 * the "保存Cookie" text. It comes as a composable function and as a class whose composable invoke
 * takes the RowScope receiver. Both read the flag during composition, so the label swaps when a
 * save starts or ends.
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

@Composable
internal fun SaveCookieLabel(
    rowScope: RowScope,
    isSaving: MutableState<Boolean>
) {
    if (isSaving.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text("保存Cookie")
    }
}

/**
 * The class form fits a call like SaveCookieLabel(isSaving)(this) inside a Button's RowScope
 * content lambda.
 */
internal class SaveCookieLabel(
    private val isSaving: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke(receiver: androidx.compose.foundation.layout.RowScope) {
        if (getIsSaving(isSaving)) {
            CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            androidx.compose.material3.Text("保存Cookie")
        }
    }
}
