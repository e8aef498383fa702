/*
 * Renders the cloud screen body and cross-fades it whenever the observed UI state changes. The
 * instance is itself a composable lambda: the screen's UI state, the view model, the list and
 * scroll objects, and every dialog or sheet flag are fixed at construction. Each time it is
 * invoked, all of them are passed unchanged to BaiduCloudScreenBody together with the current
 * target state. Because the flags are shared MutableState holders, whatever the body writes into
 * them is seen by every other holder of the same objects.
 */
package com.eldeza.app.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue

import com.eldeza.app.ui.viewmodel.BaiduCloudUiState
import com.eldeza.app.ui.viewmodel.BaiduCloudViewModel

/** Screen content that cross-fades between UI states. */
internal class BaiduCloudScreenContent(
    private val uiState: State<BaiduCloudUiState>,
    private val onExit: () -> Unit,
    private val viewModel: BaiduCloudViewModel,
    private val listState: LazyListState,
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val showActionSheet: MutableState<Boolean>,
    private val limitHintDismissed: MutableState<Boolean>,
    private val pendingBaiduDownload: MutableState<String?>,
    private val showBaiduLimitDialog: MutableState<Boolean>,
    private val showShare: MutableState<Boolean>,
    private val showMove: MutableState<Boolean>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The delegated read subscribes this composable to uiState, so each new value recomposes
        // it and becomes the next animation target.
        val state by uiState
        // A change of state starts a transition: the outgoing body fades out over 140 ms while the
        // incoming one fades in over 200 ms. Both bodies are composed during that time, each with
        // its own target state but the same flag holders.
        AnimatedContent(
            targetState = state,
            transitionSpec = {
                fadeIn(animationSpec = tween(200)) togetherWith fadeOut(animationSpec = tween(140))
            },
            label = "baiduCloudState",
        ) { target ->
            BaiduCloudScreenBody(
                state = target,
                onExit = onExit,
                cloudViewModel = viewModel,
                listState = listState,
                scrollBehavior = scrollBehavior,
                showActionSheet = showActionSheet,
                limitHintDismissed = limitHintDismissed,
                pendingBaiduDownload = pendingBaiduDownload,
                showBaiduLimitDialog = showBaiduLimitDialog,
                showShare = showShare,
                showMove = showMove,
                showDeleteConfirm = showDeleteConfirm,
            )
        }
    }
}
