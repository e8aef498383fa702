/*
 * Holds display data for one drive account; login defaults to false.
 */
package com.eldeza.app.ui.screens

internal data class DriveAccount(
    val id: String,
    val name: String,
    val description: String,
    val iconRes: Int,
    val isLoggedIn: Boolean = false
)
