/*
 * Footer for a paged list, shown as a spinner, a "load more" button, or an end-of-list text.
 */
package com.eldeza.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 列表底部：进入视野时若还有下一页即加载一次（之后可点“加载更多”），加载中转圈，到底显示“没有更多了”。
 * [hideNoMore] 为 true 时到底不显示任何文字。
 */
@Composable
fun LoadMoreFooter(hasMore: Boolean, loading: Boolean, hideNoMore: Boolean, onLoadMore: () -> Unit) {
    // The effect is keyed on Unit, so it runs once each time the footer enters composition. The
    // automatic load therefore fires once per appearance, and later pages need the button.
    LaunchedEffect(Unit) { if (hasMore && !loading) onLoadMore() }
    Box(Modifier.fillMaxWidth().padding(8.dp), contentAlignment = Alignment.Center) {
        // The order matters: loading wins over hasMore, so the button never shows during a load.
        when {
            loading -> CircularProgressIndicator(Modifier.size(24.dp))
            hasMore -> TextButton(onClick = onLoadMore) { Text("加载更多") }
            !hideNoMore -> Text("没有更多了")
        }
    }
}
