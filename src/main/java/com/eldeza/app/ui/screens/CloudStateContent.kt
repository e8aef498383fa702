/*
 * Picks the cloud panel body from the current UI state: not logged in, web view required, loading,
 * error, or the loaded file list. Any new value of uiState.value that is not equal to the previous
 * one crossfades from the old screen to the new one. Only the loaded state is wrapped in
 * pull-to-refresh. The batch and dialog MutableStates are not read here and are only passed on to
 * the loaded list.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.eldeza.app.ui.viewmodel.QuarkCloudUiState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

/**
 * 云盘内容区状态机 - 加载中/错误/已登录
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CloudStateContent(
    uiState: State<QuarkCloudUiState>,
    onExit: () -> Unit,
    viewModel: QuarkCloudViewModel,
    scrollBehavior: TopAppBarScrollBehavior,
    listState: LazyListState,
    batchInitialState: MutableState<BatchStep>,
    showBatchActionsState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>
) {
    // The old content fades out in 140 ms while the new one fades in over 200 ms, so the outgoing
    // screen is gone before the incoming one is fully shown.
    AnimatedContent(
        targetState = uiState.value,
        transitionSpec = {
            fadeIn(animationSpec = tween(200)) togetherWith
                fadeOut(animationSpec = tween(140))
        },
        label = "cloudState"
    ) { state ->
        when (state) {
            is QuarkCloudUiState.NotLoggedIn -> NotLoggedInContent(viewModel)
            is QuarkCloudUiState.WebViewRequired -> WebViewRequiredContent(viewModel, state)
            is QuarkCloudUiState.Loading -> LoadingContent()
            is QuarkCloudUiState.Error -> ErrorContent(state.message, viewModel)
            is QuarkCloudUiState.Loaded -> {
                // The spinner follows viewModel.isLoading rather than this state. A pull calls
                // refresh() and the current list stays on screen underneath.
                PullToRefreshBox(
                    state = viewModel.pullToRefreshState,
                    isRefreshing = viewModel.isLoading,
                    onRefresh = { viewModel.refresh() }
                ) {
                    // PullToRefreshBox gives its content a BoxScope receiver, which is why
                    // PullToRefreshContent is declared as a BoxScope extension and can align its
                    // overlays.
                    PullToRefreshContent(
                        viewModel = viewModel,
                        uiState = state,
                        listState = listState,
                        scrollBehavior = scrollBehavior,
                        batchInitialState = batchInitialState,
                        showBatchActionsState = showBatchActionsState,
                        showDeleteConfirmState = showDeleteConfirmState,
                        onExit = onExit
                    )
                }
            }
        }
    }
}
