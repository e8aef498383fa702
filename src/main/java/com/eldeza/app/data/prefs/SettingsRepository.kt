package com.eldeza.app.data.prefs

import android.content.Context
import com.eldeza.app.data.network.Drive

class SettingsRepository(context: Context) {
    private val prefs = context.getSharedPreferences("yunx_prefs", Context.MODE_PRIVATE)

    var downloadThreads: Int
        get() = prefs.getInt("download_threads", 4)
        set(value) = prefs.edit().putInt("download_threads", value).apply()

    /** Server all drives and the update check talk to instead of their own hosts; null: their own. */
    var serverBase: String?
        get() = prefs.getString("server_base", null)
        set(value) = prefs.edit().putString("server_base", value).apply()

    fun baseOf(drive: Drive): String = serverBase?.let { "$it/${drive.id}" } ?: drive.host
}
