/*
 * Renders one tab's title, highlighting its color and weight when the shared selected index equals
 * this tab's index.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

@Composable
internal fun ColumnScope.DownloadScreenTabLabel(index: Int, title: String, selectedTabIndex: MutableIntState) {
    // Reading intValue here subscribes the label to that state, so any change of selection
    // recomposes it with the new color and style.
    val tabTextColor = if (selectedTabIndex.intValue == index) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    val tabTextStyle = if (selectedTabIndex.intValue == index) {
        MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium)
    } else {
        MaterialTheme.typography.labelMedium
    }
    // The title stays on one line and is cut with an ellipsis instead of wrapping.
    Text(
        text = title,
        color = tabTextColor,
        style = tabTextStyle,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}
