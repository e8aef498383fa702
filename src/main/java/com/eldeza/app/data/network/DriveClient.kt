package com.eldeza.app.data.network

import com.eldeza.app.data.network.model.QuotaInfo
import com.eldeza.app.data.network.model.ShareFile
import com.eldeza.app.data.prefs.SettingsRepository
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** A refusal of the drive's server: [code] is the HTTP status, message the server's error. */
class DriveException(message: String, val code: Int) : Exception(message) {
    val notLoggedIn get() = code == 401
    val needsPassword get() = message == "need_password"
    val needsWebView get() = message == "verify"
}

/** Talks to each drive's server (its own host, or the one the settings name). */
class DriveClient(private val settings: SettingsRepository) {

    private suspend fun call(
        drive: Drive, cookie: String?, path: String, params: List<Pair<String, String>> = emptyList(), post: Boolean = false,
    ): JSONObject = withContext(Dispatchers.IO) {
        val query = params.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }
        val conn = URL("${settings.baseOf(drive)}/$path?$query").openConnection() as HttpURLConnection
        try {
            conn.requestMethod = if (post) "POST" else "GET"
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            if (cookie != null) conn.setRequestProperty("Cookie", cookie)
            val code = conn.responseCode
            val body = (if (code < 400) conn.inputStream else conn.errorStream)?.use { it.reader().readText() }.orEmpty()
            val json = runCatching { JSONObject(body) }.getOrElse { JSONObject() }
            if (code != 200) throw DriveException(json.optString("error", "HTTP $code"), code)
            json
        } finally {
            conn.disconnect()
        }
    }

    private fun files(json: JSONObject): List<ShareFile> {
        val arr = json.optJSONArray("files") ?: JSONArray()
        return List(arr.length()) {
            val o = arr.getJSONObject(it)
            ShareFile(o.getString("fid"), o.getString("name"), o.optBoolean("isdir"), o.optLong("size"))
        }
    }

    private fun fids(list: List<String>) = list.map { "fid" to it }

    /** The account's name; throws when the server refuses the cookie. */
    suspend fun account(drive: Drive, cookie: String): String = call(drive, cookie, "account").optString("name")

    suspend fun quota(drive: Drive, cookie: String): QuotaInfo =
        call(drive, cookie, "quota").let { QuotaInfo(it.optLong("total"), it.optLong("used")) }

    /** One page of folder [dir]; second is whether more pages follow. */
    suspend fun list(drive: Drive, cookie: String, dir: String, page: Int = 1, size: Int = 100, pwd: String? = null): Pair<List<ShareFile>, Boolean> {
        val params = listOf("dir" to dir, "page" to "$page", "size" to "$size") + listOfNotNull(pwd?.let { "pwd" to it })
        val json = call(drive, cookie, "list", params)
        return files(json) to json.optBoolean("hasMore")
    }

    suspend fun move(drive: Drive, cookie: String, fids: List<String>, to: String) {
        call(drive, cookie, "move", fids(fids) + ("to" to to), post = true)
    }

    suspend fun delete(drive: Drive, cookie: String, fids: List<String>) {
        call(drive, cookie, "delete", fids(fids), post = true)
    }

    /** Shares the files; answers the share link, on the drive's own host. */
    suspend fun share(drive: Drive, cookie: String, fids: List<String>): String =
        "${drive.host}/s/" + call(drive, cookie, "share", fids(fids), post = true).getString("code")

    /** Files of a share, or of folder [dir] inside it. */
    suspend fun shareInfo(drive: Drive, code: String, pwd: String?, dir: String? = null): List<ShareFile> =
        files(call(drive, null, "shareinfo", listOf("code" to code, "pwd" to (pwd ?: "")) + listOfNotNull(dir?.let { "dir" to it })))

    /** Saves shared files into folder [to] of the drive; answers their new ids. */
    suspend fun save(drive: Drive, cookie: String, code: String, pwd: String?, fids: List<String>, to: String): List<String> {
        val arr = call(drive, cookie, "save", listOf("code" to code, "pwd" to (pwd ?: "")) + fids(fids) + ("to" to to), post = true).getJSONArray("fids")
        return List(arr.length()) { arr.getString(it) }
    }

    suspend fun downloadUrl(drive: Drive, cookie: String, fid: String): String =
        call(drive, cookie, "download", listOf("fid" to fid)).getString("url")
}
