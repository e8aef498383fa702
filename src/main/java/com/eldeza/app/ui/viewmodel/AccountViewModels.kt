/*
 * Keeps one drive's stored account as a StateFlow and validates new cookies before saving them.
 * save rejects a blank cookie, or one missing any of the drive's cookie keys, before making a
 * network call. It then asks the client for the account name and stores the account only if that
 * lookup returns one. The subclasses only fix the drive and add a named alias for save.
 */
package com.eldeza.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.eldeza.app.YunXApp
import com.eldeza.app.data.db.AccountEntity
import com.eldeza.app.data.network.Drive
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

/** A drive's account: stored with its cookie once the server accepts that cookie. */
open class AccountViewModel(val drive: Drive) : ViewModel() {
    private val app = YunXApp.instance
    /**
     * Eagerly starts collecting at once, and the accountNow seed lets the first read show the
     * stored account rather than waiting for the flow.
     */
    val account: StateFlow<AccountEntity?> = app.db.account(drive).stateIn(viewModelScope, SharingStarted.Eagerly, app.db.accountNow(drive))

    /** False when the cookie lacks a key the drive needs or the server refuses it. */
    suspend fun save(cookie: String): Boolean {
        // Each key in cookieKeys only has to appear as a substring anywhere in the cookie.
        if (cookie.isBlank() || drive.cookieKeys.any { it !in cookie }) return false
        // An exception or a null name both return false and store nothing.
        val name = runCatching { app.client.account(drive, cookie) }.getOrNull() ?: return false
        app.db.saveAccount(AccountEntity(drive.id, cookie, name))
        return true
    }

    /**
     * Deletes the drive's stored account; the account flow above reflects this through the
     * database.
     */
    fun logout() = app.db.deleteAccount(drive)
}

class QuarkAccountViewModel : AccountViewModel(Drive.QUARK) {
    suspend fun saveQuarkAccount(cookie: String) = save(cookie)
}

class UCAccountViewModel : AccountViewModel(Drive.UC) {
    suspend fun saveUCAccount(cookie: String) = save(cookie)
}

class XunleiAccountViewModel : AccountViewModel(Drive.XUNLEI) {
    suspend fun saveXunleiAccount(cookie: String) = save(cookie)
}

class BaiduAccountViewModel : AccountViewModel(Drive.BAIDU) {
    suspend fun saveBaiduAccount(cookie: String) = save(cookie)
}

class C139AccountViewModel : AccountViewModel(Drive.C139) {
    suspend fun saveC139Account(cookie: String) = save(cookie)
}

class Pan123AccountViewModel : AccountViewModel(Drive.PAN123) {
    suspend fun savePan123Account(cookie: String) = save(cookie)
}
