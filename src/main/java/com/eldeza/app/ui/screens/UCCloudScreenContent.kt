/*
 * Shows the main area of the cloud file screen by switching on the current UiState, with a
 * cross-fade between states. It shows a shimmer placeholder while loading, a password gate, an
 * error view with retry, or the file list. The list has two layouts, chosen by
 * viewModel.selectionMode. In selection mode it is a plain list. Otherwise it is a pull-to-refresh
 * list that supports long-press, folder opening and paging. Every user action goes to a view model
 * call, and the composable creates no state of its own.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.dp
import com.eldeza.app.ui.viewmodel.UCCloudUiState
import com.eldeza.app.ui.components.LoadMoreFooter
import com.eldeza.app.ui.viewmodel.UCCloudViewModel
import com.eldeza.app.util.VideoExtensions

/**
 * 主体内容区：[UCCloudUiState] 状态机分发。
 *
 *  - Loading → 骨架屏
 *  - NeedPassword → 密码输入界面
 *  - Error → 错误提示 + 重试
 *  - Content → 多选列表 / 普通列表（按 [UCCloudViewModel.selectionMode] 切分）
 *
 * 这里保持纯展示层：所有选中逻辑都在 [viewModel]。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun UCCloudScreenContent(
    uiState: State<UCCloudUiState>,
    onExit: () -> Unit,
    viewModel: UCCloudViewModel,
    listState: LazyListState,
    scrollBehavior: TopAppBarScrollBehavior,
    showActionSheet: MutableState<Boolean>,
    showShare: MutableState<Boolean>,
    showMove: MutableState<Boolean>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // Reading uiState.value here makes each state change start the transition. The new view fades
    // in over 200 ms while the old one fades out over 140 ms.
    AnimatedContent(
        targetState = uiState.value,
        transitionSpec = {
            fadeIn(tween(200)) togetherWith fadeOut(tween(140))
        },
        label = "ucCloudState",
    ) { state ->
        when (state) {
            // The placeholder has 6 rows while selection mode is on and 7 otherwise.
            UCCloudUiState.Loading -> IosShimmerList(count = if (viewModel.selectionMode) 6 else 7)
            UCCloudUiState.NeedPassword -> {
                // Error text and the busy flag come straight from the view model. What the screen
                // moves to after verifyPwd depends on the new uiState it produces.
                PasswordGate(
                    error = viewModel.error,
                    loading = viewModel.loading,
                    onSubmit = { pwd ->
                        viewModel.verifyPwd(pwd)
                    },
                    submitLabel = "输入密码"
                )
            }
            is UCCloudUiState.Error -> {
                // Retry calls reload, the same call that pull-to-refresh makes in the normal list.
                FileErrorWithLoginHint(
                    message = state.message,
                    onRetry = { viewModel.reload() }
                )
            }
            is UCCloudUiState.Content -> {
                if (viewModel.selectionMode) {
                    // 多选模式：不用 LoadMoreFooter，依靠边距撑高滚到底，避免操作条紧贴最后一项
                    LazyColumn(
                        state = listState,
                        modifier = Modifier
                            .fillMaxSize()
                            .nestedScroll(scrollBehavior.nestedScrollConnection),
                        contentPadding = PaddingValues(bottom = 120.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Each key joins kind and id, for example kind K and id 5 give "K-5", so
                        // entries of different kinds with the same id stay distinct. items must
                        // not repeat a kind+id pair, because LazyColumn requires unique keys.
                        itemsIndexed(
                            state.items,
                            key = { _, it -> "${it.kind}-${it.id}" }
                        ) { index, entry ->
                            // 与 openFile 判定口径一致：列表里有 label 也按 kind+fileType 兜底视频，避免错标
                            val isVideo = VideoExtensions.isVideoEntry(entry)
                            // A tap toggles selection here. No long-press or open-folder handler
                            // is passed.
                            // Network info is shown only for video entries in the first three
                            // rows, index 0 to 2.
                            UCCloudNetplayableItem(
                                entry = entry,
                                selectionMode = viewModel.selectionMode,
                                selected = viewModel.isSelected(entry),
                                onClick = { viewModel.toggleSelect(entry) },
                                onLongClick = null,
                                onOpenFolder = null,
                                showNetworkInfo = isVideo && index <= 2
                            )
                        }
                    }
                } else {
                    // Pull-to-refresh exists only outside selection mode. Its indicator follows
                    // viewModel.loading, and pulling calls reload. The top-bar scroll connection
                    // sits on this box, which wraps the list, so list scrolling still reaches the
                    // app bar through nested scrolling.
                    PullToRefreshBox(
                        isRefreshing = viewModel.loading,
                        onRefresh = { viewModel.reload() },
                        modifier = Modifier
                            .fillMaxSize()
                            .nestedScroll(scrollBehavior.nestedScrollConnection)
                    ) {
                        // This list shares listState and the 120 dp bottom padding with the
                        // selection-mode list, so the scroll position carries over when the mode
                        // flips.
                        LazyColumn(
                            state = listState,
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 120.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            itemsIndexed(
                                state.items,
                                key = { _, it -> "${it.kind}-${it.id}" }
                            ) { index, entry ->
                                // 与 openFile 判定口径一致：列表里有 label 也按 kind+fileType 兜底视频，避免错标
                                val isVideo = VideoExtensions.isVideoEntry(entry)
                                // Outside selection mode a tap still calls toggleSelect, and what
                                // that does here is up to the view model. Long-press calls
                                // enterMultiSelect with the pressed entry, and once selectionMode
                                // reads true this branch gives way to the selection list.
                                UCCloudNetplayableItem(
                                    entry = entry,
                                    selectionMode = viewModel.selectionMode,
                                    selected = viewModel.isSelected(entry),
                                    onClick = { viewModel.toggleSelect(entry) },
                                    onLongClick = { viewModel.enterMultiSelect(entry) },
                                    onOpenFolder = { viewModel.openFolder(entry) },
                                    showNetworkInfo = isVideo && index <= 2
                                )
                            }
                            // The footer is added as one extra item after all entries, so it is
                            // never a key-bearing entry row. It receives hasMore and loadingMore,
                            // and its onLoadMore calls loadMore; when that fires is up to
                            // LoadMoreFooter.
                            item {
                                LoadMoreFooter(
                                    hasMore = viewModel.hasMore,
                                    loading = viewModel.loadingMore,
                                    hideNoMore = false,
                                    onLoadMore = { viewModel.loadMore() }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
