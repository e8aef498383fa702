/*
 * Draws the floating multi-select panel. It shows the selected count above a row of tappable
 * icon-and-label actions described by MultiSelectAction.
 */
package com.eldeza.app.ui.items

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** One action of the multi-select bar. */
data class MultiSelectAction(val label: String, val icon: ImageVector, val color: Color, val onClick: () -> Unit)

/** 多选操作条：已选数量和一排操作。 */
@Composable
fun MultiSelectBar(count: Int, actions: List<MultiSelectAction>) {
    /**
     * Tonal and shadow elevation lift the panel above the list it overlays. The 12dp padding sits
     * outside the surface, keeping it off the screen edges.
     */
    Surface(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        shape = MaterialTheme.shapes.large,
        tonalElevation = 6.dp,
        shadowElevation = 6.dp
    ) {
        Column(Modifier.padding(vertical = 8.dp)) {
            Text(
                "已选 $count 项",
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.labelLarge
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Actions appear in list order and are spaced evenly. An empty list leaves only
                // the count text.
                for (action in actions) {
                    // The whole icon-and-label column is the click target, and it calls the
                    // action's own onClick.
                    Column(
                        modifier = Modifier
                            .clickable(onClick = action.onClick)
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon has no content description because the label text beside it
                        // names the action. Both take the action's color.
                        Icon(action.icon, contentDescription = null, tint = action.color)
                        Text(action.label, color = action.color, style = MaterialTheme.typography.labelMedium)
                    }
                }
            }
        }
    }
}
