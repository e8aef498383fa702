/*
 * Fetches the latest release as JSON from the configured server base and compares dotted version
 * strings. latest() does the blocking request on the IO dispatcher. runCatching turns any failure
 * into null, such as a bad URL, an HTTP error status, a timeout or a missing JSON field. isNewer
 * is a pure helper a caller can use to decide whether the returned version beats the running one.
 */
package com.eldeza.app.data.update

import com.eldeza.app.data.prefs.SettingsRepository
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Asks the update server (the settings' server base) for the latest release. */
class UpdateChecker(private val settings: SettingsRepository) {
    data class Asset(val downloadUrl: String, val name: String)
    data class Release(val version: String, val assets: List<Asset>)

    /** The latest release; null with no update server, or when it can't be reached. */
    suspend fun latest(): Release? {
        /**
         * No request is made at all while the server base is unset.
         */
        val base = settings.serverBase ?: return null
        return withContext(Dispatchers.IO) {
            runCatching {
                val conn = URL("$base/update/latest").openConnection() as HttpURLConnection
                try {
                    conn.connectTimeout = 10_000
                    conn.readTimeout = 10_000
                    val json = JSONObject(conn.inputStream.use { it.reader().readText() })
                    val arr = json.optJSONArray("assets")
                    // A missing "assets" array gives a count of 0, so arr!! is only reached when
                    // arr is non-null.
                    val assets = List(arr?.length() ?: 0) {
                        arr!!.getJSONObject(it).let { a -> Asset(a.getString("url"), a.getString("name")) }
                    }
                    Release(json.getString("version"), assets)
                } finally {
                    conn.disconnect()
                }
            }.getOrNull()
        }
    }

    companion object {
        /** Compares dotted numeric versions: 1.10.0 > 1.9.9; missing parts count 0; a leading "v" is ignored. */
        fun isNewer(remote: String, current: String): Boolean {
            // A part keeps only its leading digits, and a part with none counts 0. For example,
            // "v1.2.3-beta" gives [1, 2, 3].
            fun parts(v: String) = v.trim().removePrefix("v").removePrefix("V").split('.')
                .map { p -> p.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
            val a = parts(remote)
            val b = parts(current)
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrElse(i) { 0 }
                val y = b.getOrElse(i) { 0 }
                // The first differing part decides. For 1.10.0 against 1.9.9, index 1 compares 10
                // > 9, so the result is true. Equal lists, and padded ones such as 1.2 against
                // 1.2.0, fall through to false.
                if (x != y) return x > y
            }
            return false
        }
    }
}
