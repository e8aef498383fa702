/*
 * Lists the main navigation tabs, each with a display title and separate filled and outlined icons
 * for its selected and unselected looks.
 */
package com.eldeza.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Anchor
import androidx.compose.material.icons.filled.Api
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.outlined.Anchor
import androidx.compose.material.icons.outlined.Api
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order sets each tab's ordinal and its place in entries, so reordering the constants
 * changes any code that relies on that order.
 */
enum class MainTab(
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    Resolve(
        title = "解析",
        selectedIcon = Icons.Filled.Api,
        unselectedIcon = Icons.Outlined.Api,
    ),
    Drive(
        title = "网盘",
        selectedIcon = Icons.Filled.Cloud,
        unselectedIcon = Icons.Outlined.Cloud,
    ),
    Download(
        title = "下载",
        selectedIcon = Icons.Filled.Anchor,
        unselectedIcon = Icons.Outlined.Anchor,
    ),
    /**
     * Settings is shown with the title 我的 and the account-management icon pair.
     */
    Settings(
        title = "我的",
        selectedIcon = Icons.Filled.ManageAccounts,
        unselectedIcon = Icons.Outlined.ManageAccounts,
    );
}
