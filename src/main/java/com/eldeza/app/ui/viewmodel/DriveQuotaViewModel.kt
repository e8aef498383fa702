/*
 * Exposes one quota flow per drive for the screens, each built by the same private mapping over
 * that drive's account flow.
 */
package com.eldeza.app.ui.viewmodel

import androidx.lifecycle.ViewModel
import com.eldeza.app.YunXApp
import com.eldeza.app.data.network.Drive
import com.eldeza.app.data.network.model.QuotaInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Each drive's quota, fetched with the stored cookie whenever its account changes. */
class DriveQuotaViewModel : ViewModel() {
    private val app = YunXApp.instance

    /**
     * Each emission of the account becomes a quota: no account gives null, and runCatching turns
     * any failure of the quota call into null instead of ending the flow.
     */
    private fun quota(drive: Drive): Flow<QuotaInfo?> = app.db.account(drive).map { account ->
        account?.let { runCatching { app.client.quota(drive, it.cookie) }.getOrNull() }
    }

    val quarkQuota = quota(Drive.QUARK)
    val ucQuota = quota(Drive.UC)
    val xunleiQuota = quota(Drive.XUNLEI)
    val baiduQuota = quota(Drive.BAIDU)
    val c139Quota = quota(Drive.C139)
    val pan123Quota = quota(Drive.PAN123)
}
