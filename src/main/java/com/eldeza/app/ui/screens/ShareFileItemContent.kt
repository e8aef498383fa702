/*
 * Draws one shared-file row for a lazy-list index, choosing what tap, long press and the more
 * button do from multi-select mode and whether the item is a folder.
 */
package com.eldeza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.ui.resolve.ShareFileRow
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel

internal class ShareFileItemContent(
   private val items: List<ShareFile>,
   private val viewModel: QuarkCloudViewModel,
) {
   @Composable
   fun invoke(scope: LazyItemScope, index: Int) {
      val item: ShareFile = items[index]
      // animateItem is only reachable inside LazyItemScope, so with(scope) gives the row its
      // placement animation.
      val modifier: Modifier = with(scope) { Modifier.animateItem() }
      val onClick: () -> Unit = remember(viewModel, item) {
         {
            if (viewModel.multiSelectMode) viewModel.toggleSelect(item)
            else if (item.isdir) viewModel.openFolder(item)
            else viewModel.openActions(item)
         }
      }
      // Null leaves the row without a more button: only folders outside multi-select get one,
      // because a tap on a file already opens its actions.
      val onMenu: Function0<Unit>? =
         if (!viewModel.multiSelectMode && item.isdir) remember(viewModel, item) { { viewModel.openActions(item) } } else null
      // A long press starts multi-select with this item; once that mode is on, the handler is
      // null.
      val onSelect: Function0<Unit>? =
         if (!viewModel.multiSelectMode) remember(viewModel, item) { { viewModel.enterMultiSelect(item) } } else null
      ShareFileRow(
         file = item,
         modifier = modifier,
         onClick = onClick,
         onMoreClick = onMenu,
         onLongClick = onSelect,
         isSelected = viewModel.selected.contains(item),
         isMultiSelectMode = viewModel.multiSelectMode
      )
   }
}
