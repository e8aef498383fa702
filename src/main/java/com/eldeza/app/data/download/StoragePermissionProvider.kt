/*
 * Suspending check that always answers true, so storage access is reported as granted.
 */
package com.eldeza.app.data.download

class StoragePermissionProvider {
    suspend operator fun invoke(): Boolean = true
}
