package com.eldeza.app.data.download

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class PauseCanceller(private val deferred: CompletableDeferred<Job>) {
    /** 被 pause 调用：等待 deferred 兑现后立即 cancel 该协程。 */
    suspend operator fun CoroutineScope.invoke() {
        // Suspends until the job is supplied, so a pause arriving before launch still cancels it.
        deferred.await().cancel()
    }
}
