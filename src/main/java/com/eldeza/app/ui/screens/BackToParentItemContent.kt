/*
 * Draws the row that returns to the parent folder, calling the view model's back() on tap; the
 * lambda is remembered per view model, so recompositions reuse it.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.eldeza.app.ui.resolve.BackToParentItem
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

internal class BackToParentItemContent(private val viewModel: QuarkCloudViewModel) {
   @Composable
   fun invoke(scope: LazyItemScope) {
      val onBack: () -> Unit = remember(viewModel) {
         { viewModel.back() }
      }
      BackToParentItem(onBack = onBack)
   }
}
