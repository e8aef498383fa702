/*
 * Asks for external storage write permission through the given launcher, whose callback receives
 * the granted Boolean.
 */
package com.eldeza.app.ui

import androidx.activity.compose.ManagedActivityResultLauncher

internal suspend fun requestStoragePermission(storagePermissionLauncher: ManagedActivityResultLauncher<String, Boolean>) {
    storagePermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
