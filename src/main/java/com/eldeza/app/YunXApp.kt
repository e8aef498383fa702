package com.eldeza.app

import android.app.Application
import com.eldeza.app.data.db.AppDatabase
import com.eldeza.app.data.download.DownloadManager
import com.eldeza.app.data.network.DriveClient
import com.eldeza.app.data.prefs.SettingsRepository

/** Holds the single database, settings, drive client and download manager; view models take them from here. */
class YunXApp : Application() {
    val settings by lazy { SettingsRepository(this) }
    val db by lazy { AppDatabase(this) }
    val client by lazy { DriveClient(settings) }
    val downloadManager by lazy { DownloadManager(this, db.downloadDao, settings) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        lateinit var instance: YunXApp
    }
}
