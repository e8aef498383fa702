/*
 * Floating button that fades in once a lazy list has scrolled past its first item and animates the
 * list back to index 0 on tap.
 */
package com.eldeza.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/** 列表滚过第一项后出现的“回到顶部”按钮。 */
@Composable
fun ScrollToTopButton(listState: LazyListState, modifier: Modifier = Modifier) {
    // derivedStateOf recomposes only when the boolean flips, not on every scroll offset change. It
    // is re-created if a different listState is passed.
    val show by remember(listState) { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
    val scope = rememberCoroutineScope()
    AnimatedVisibility(visible = show, modifier = modifier, enter = fadeIn(), exit = fadeOut()) {
        // animateScrollToItem suspends, so it runs in the composition's coroutine scope, which is
        // cancelled if the button leaves composition.
        SmallFloatingActionButton(onClick = { scope.launch { listState.animateScrollToItem(0) } }) {
            Icon(Icons.Filled.KeyboardArrowUp, contentDescription = "回到顶部")
        }
    }
}
