/*
 * Stores drive accounts and download tasks in one SQLite database and mirrors each table in a
 * StateFlow. AppDatabase keeps the accounts as a map keyed by drive id and rereads the whole table
 * after every save or delete. DownloadDao keeps the download list newest first: it rereads the
 * list after inserts and deletes, but patches it in memory on status and progress writes. Readers
 * observe the flows, and writers go through these methods so the database and the flows stay in
 * step.
 */
package com.eldeza.app.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eldeza.app.data.network.Drive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.json.JSONObject

/** A logged-in drive account: its cookie and the name the server gave. */
data class AccountEntity(val drive: String, val cookie: String, val name: String)

/**
 * All six drive-specific names refer to the same AccountEntity type; its drive field tells the
 * accounts apart.
 */
typealias QuarkAccountEntity = AccountEntity
typealias UCAccountEntity = AccountEntity
typealias XunleiAccountEntity = AccountEntity
typealias BaiduAccountEntity = AccountEntity
typealias C139AccountEntity = AccountEntity
typealias Pan123AccountEntity = AccountEntity

/** The app's single database; each table is also kept as a flow that writes refresh. */
class AppDatabase(context: Context) : SQLiteOpenHelper(context, "yunx.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // drive is the primary key, so each drive holds at most one account.
        db.execSQL("CREATE TABLE accounts (drive TEXT PRIMARY KEY, cookie TEXT NOT NULL, name TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE downloads (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, fileName TEXT NOT NULL, " +
                "savePath TEXT NOT NULL, headers TEXT, directory TEXT, threads INTEGER NOT NULL, status INTEGER NOT NULL, " +
                "downloaded INTEGER NOT NULL, total INTEGER NOT NULL, error TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Filled at construction from the table; opening the database here runs onCreate on a fresh
     * install.
     */
    private val accounts = MutableStateFlow(readAccounts())

    /**
     * associateBy keys each row by its drive; the primary key keeps those keys distinct.
     */
    private fun readAccounts(): Map<String, AccountEntity> =
        readableDatabase.rawQuery("SELECT drive, cookie, name FROM accounts", null).use { c ->
            generateSequence { if (c.moveToNext()) AccountEntity(c.getString(0), c.getString(1), c.getString(2)) else null }
                .associateBy { it.drive }
        }

    /**
     * distinctUntilChanged means a change to another drive's account does not re-emit for this
     * one.
     */
    fun account(drive: Drive): Flow<AccountEntity?> = accounts.map { it[drive.id] }.distinctUntilChanged()

    /**
     * Reads the current map directly, without waiting for any emission.
     */
    fun accountNow(drive: Drive): AccountEntity? = accounts.value[drive.id]

    fun saveAccount(account: AccountEntity) {
        // CONFLICT_REPLACE overwrites the drive's existing row, so saving after a fresh login
        // replaces the old cookie and name.
        writableDatabase.insertWithOnConflict("accounts", null, ContentValues().apply {
            put("drive", account.drive); put("cookie", account.cookie); put("name", account.name)
        }, SQLiteDatabase.CONFLICT_REPLACE)
        // The whole table is reread, so the flow matches what was written.
        accounts.value = readAccounts()
    }

    fun deleteAccount(drive: Drive) {
        writableDatabase.delete("accounts", "drive = ?", arrayOf(drive.id))
        accounts.value = readAccounts()
    }

    /**
     * Created after accounts; its init reads the downloads table.
     */
    val downloadDao = DownloadDao(this)
}

/** Status of a download task. */
object DownloadStatus {
    /**
     * These values are stored in the status column, so changing them would misread rows already
     * saved.
     */
    const val WAITING = 0
    const val RUNNING = 1
    const val PAUSED = 2
    const val DONE = 3
    const val FAILED = 4
}

/** A download: [directory] names the folder download it belongs to, if any. */
data class DownloadTaskEntity(
    val id: Long = 0,
    val url: String,
    val fileName: String,
    val savePath: String,
    val headers: Map<String, String>? = null,
    val directory: String? = null,
    val threads: Int = 1,
    val status: Int = DownloadStatus.WAITING,
    val downloaded: Long = 0,
    val total: Long = 0,
    val error: String? = null,
)

class DownloadDao(private val helper: AppDatabase) {
    /**
     * Looked up through the helper on every use; SQLiteOpenHelper keeps one open database and
     * returns it each time.
     */
    private val db get() = helper.writableDatabase
    private val _tasks = MutableStateFlow<List<DownloadTaskEntity>>(emptyList())
    val tasks: StateFlow<List<DownloadTaskEntity>> = _tasks.asStateFlow()

    init { refresh() }

    private fun refresh() {
        // Newest first: id is AUTOINCREMENT, so a higher id means a later insert.
        _tasks.value = db.rawQuery("SELECT * FROM downloads ORDER BY id DESC", null).use { c ->
            generateSequence { if (c.moveToNext()) read(c) else null }.toList()
        }
    }

    private fun read(c: Cursor): DownloadTaskEntity {
        fun s(n: String) = c.getString(c.getColumnIndexOrThrow(n))
        fun l(n: String) = c.getLong(c.getColumnIndexOrThrow(n))
        // Headers are stored as the text of a JSON object, with each key mapped to its string
        // value; a null column gives null headers.
        val headers = s("headers")?.let { JSONObject(it) }?.let { o -> o.keys().asSequence().associateWith { o.getString(it) } }
        return DownloadTaskEntity(l("id"), s("url"), s("fileName"), s("savePath"), headers, s("directory"),
            l("threads").toInt(), l("status").toInt(), l("downloaded"), l("total"), s("error"))
    }

    /**
     * Synchronized with update and delete, so each write and the flow change that follows it are
     * not interleaved with another thread's.
     */
    fun insert(task: DownloadTaskEntity): Long = synchronized(this) {
        val id = db.insert("downloads", null, ContentValues().apply {
            put("url", task.url); put("fileName", task.fileName); put("savePath", task.savePath)
            put("headers", task.headers?.let { JSONObject(it).toString() }); put("directory", task.directory)
            put("threads", task.threads); put("status", task.status); put("downloaded", task.downloaded)
            put("total", task.total); put("error", task.error)
        })
        refresh()
        id
    }

    /**
     * Reads the row from the database, not from the flow.
     */
    fun get(id: Long): DownloadTaskEntity? =
        db.rawQuery("SELECT * FROM downloads WHERE id = ?", arrayOf("$id")).use { if (it.moveToNext()) read(it) else null }

    /** Writes one row; the flow's copy of it is changed in memory, not read back (progress writes often). */
    private fun update(id: Long, values: ContentValues, change: (DownloadTaskEntity) -> DownloadTaskEntity) = synchronized(this) {
        db.update("downloads", values, "id = ?", arrayOf("$id"))
        // Only the row with this id changes; if the list holds no such row, the flow gets an equal
        // list.
        _tasks.value = _tasks.value.map { if (it.id == id) change(it) else it }
    }

    fun updateProgress(id: Long, status: Int, downloaded: Long, total: Long) =
        update(id, ContentValues().apply { put("status", status); put("downloaded", downloaded); put("total", total) }) {
            it.copy(status = status, downloaded = downloaded, total = total)
        }

    fun updateStatus(id: Long, status: Int, error: String? = null) =
        update(id, ContentValues().apply { put("status", status); put("error", error) }) { it.copy(status = status, error = error) }

    /**
     * The full list is reread afterwards.
     */
    fun delete(id: Long) = synchronized(this) {
        db.delete("downloads", "id = ?", arrayOf("$id"))
        refresh()
    }
}
