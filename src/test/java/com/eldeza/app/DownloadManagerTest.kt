/*
 * Robolectric tests of the download manager against files served by the stub. They cover ranged
 * multi-thread downloads, the fallback when ranges are ignored, unknown-length streaming, and HLS
 * playlists joined into one .ts. They also cover pause and resume, recovery of a task left running
 * by an ended process, kept failure reasons, removal with or without the local file, and the
 * download tab's resume and delete. Each test enqueues a URL, polls the task's status in the dao
 * until it reaches the wanted value, then compares the saved bytes with the stub's file.
 */
package com.eldeza.app

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.db.DownloadTaskEntity
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest : UiTest() {
    private val app get() = YunXApp.instance
    private val dao get() = app.downloadManager.dao
    /**
     * Every task sends the stub's quark cookie in a Cookie header.
     */
    private val headers = mapOf("Cookie" to StubServer.cookies.getValue("quark"))

    @Before
    fun setUp() {
        StubServer.reset()
        app.settings.serverBase = StubServer.base
    }

    /**
     * Encodes each path segment on its own so '/' stays a separator, then restores '?' and '=' so
     * a suffix such as ?nolength=1 still reaches the stub as a query.
     */
    private fun url(path: String) =
        "${StubServer.base}/quark/file/" + path.split('/').joinToString("/") { java.net.URLEncoder.encode(it, "UTF-8").replace("%3F", "?").replace("%3D", "=") }

    private fun enqueue(path: String, name: String = path.substringAfterLast('/')) =
        runBlocking { app.downloadManager.enqueue(url(path), name, headers) }

    /**
     * Polls every 20 ms for up to 20 s; on timeout, the check message prints the task row to show
     * where it stopped.
     */
    private fun await(id: Long, status: Int) {
        val end = System.currentTimeMillis() + 20_000
        while (dao.get(id)?.status != status) {
            check(System.currentTimeMillis() < end) { "task $id: ${dao.get(id)}" }
            Thread.sleep(20)
        }
    }

    private fun savedBytes(id: Long) = File(dao.get(id)!!.savePath).readBytes()

    private fun served(path: String) = StubServer.file("quark/$path").readBytes()

    @Test
    fun rangedChunksSaveTheServedBytes() {
        app.settings.downloadThreads = 3
        val id = enqueue("big.bin")
        await(id, DownloadStatus.DONE)
        assertArrayEquals(served("big.bin"), savedBytes(id))
        // The task records the thread count it ran with, and total equals the 1 500 000 bytes of
        // the stub's big.bin.
        assertEquals(3, dao.get(id)!!.threads)
        assertEquals(1_500_000L, dao.get(id)!!.total)
    }

    @Test
    fun rangeIgnoredFallsBackToOneStream() {
        // Makes the stub ignore Range headers; the manager must still save exactly the served
        // bytes.
        StubServer.post("admin/ignore-range?on=true")
        val id = enqueue("big.bin")
        await(id, DownloadStatus.DONE)
        assertArrayEquals(served("big.bin"), savedBytes(id))
    }

    @Test
    fun unknownSizeIsStreamed() {
        // nolength=1 makes the stub send no length, so the file has to be streamed without a known
        // total.
        val id = enqueue("视频/clip.mp4?nolength=1", "clip.mp4")
        await(id, DownloadStatus.DONE)
        assertArrayEquals(served("视频/clip.mp4"), savedBytes(id))
    }

    @Test
    fun hlsPlaylistJoinsItsSegments() {
        // Three 50 000-byte segments from fixed seeds. The master playlist points to a variant
        // index that lists them, so the saved file must be s0, s1 and s2 joined and named after
        // the master with .ts.
        val segments = List(3) { Random(it).nextBytes(50_000) }
        segments.forEachIndexed { i, bytes -> StubServer.file("quark/hls/s$i.ts").writeBytes(bytes) }
        StubServer.file("quark/hls/master.m3u8").writeText("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nindex.m3u8\n")
        StubServer.file("quark/hls/index.m3u8").writeText("#EXTM3U\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\ns1.ts\n#EXTINF:1,\ns2.ts\n#EXT-X-ENDLIST\n")
        val id = enqueue("hls/master.m3u8")
        await(id, DownloadStatus.DONE)
        assertTrue(dao.get(id)!!.savePath.endsWith("master.ts"))
        assertArrayEquals(segments.reduce(ByteArray::plus), savedBytes(id))
    }

    @Test
    fun pauseThenResumeCompletesTheFile() {
        // 30 000 000 bytes, so the task is still running when pause is called right after enqueue.
        StubServer.file("quark/huge.bin").writeBytes(Random(1).nextBytes(30_000_000))
        val id = enqueue("huge.bin")
        app.downloadManager.pause(id)
        await(id, DownloadStatus.PAUSED)
        app.downloadManager.resume(id)
        await(id, DownloadStatus.DONE)
        assertArrayEquals(served("huge.bin"), savedBytes(id))
    }

    @Test
    fun taskLeftRunningByAnEndedProcessIsPausedAndResumesFromItsChunks() {
        val task = DownloadTaskEntity(url = url("big.bin"), fileName = "big.bin", savePath = File(app.filesDir, "big.bin").path,
            headers = headers, status = DownloadStatus.RUNNING)
        val id = app.db.downloadDao.insert(task)
        // Writes the first 600 000 bytes as chunk 0 of this task, as an ended process would leave
        // them. The dao already reports the RUNNING row as PAUSED.
        File(app.cacheDir, "chunks/$id/part_0").apply { parentFile!!.mkdirs() }.writeBytes(served("big.bin").copyOf(600_000))
        assertEquals(DownloadStatus.PAUSED, dao.get(id)!!.status)
        val screen = Screen()
        screen.click("下载")
        screen.waitFor("已暂停")
        screen.click("继续")
        await(id, DownloadStatus.DONE)
        assertArrayEquals(served("big.bin"), savedBytes(id))
    }

    @Test
    fun failedTaskKeepsTheReason() {
        val id = enqueue("nothing.bin")
        await(id, DownloadStatus.FAILED)
        // A missing file gives a 404 from the stub, and the task keeps "HTTP 404" as its error.
        assertEquals("HTTP 404", dao.get(id)!!.error)
    }

    @Test
    fun removeDeletesTheLocalFileOnlyWhenAsked() {
        val kept = enqueue("文档/说明.txt")
        val gone = enqueue("文档/资料/a.txt")
        await(kept, DownloadStatus.DONE)
        await(gone, DownloadStatus.DONE)
        val keptFile = File(dao.get(kept)!!.savePath)
        val goneFile = File(dao.get(gone)!!.savePath)
        runBlocking {
            // Both rows are removed either way; deleteLocal decides only whether the saved file
            // goes too.
            app.downloadManager.remove(kept, deleteLocal = false)
            app.downloadManager.remove(gone, deleteLocal = true)
        }
        assertNull(dao.get(kept))
        assertNull(dao.get(gone))
        assertTrue(keptFile.exists())
        assertFalse(goneFile.exists())
    }

    @Test
    fun downloadTabResumesAndDeletesWithTheLocalFile() {
        val id = enqueue("big.bin")
        app.downloadManager.pause(id)
        await(id, DownloadStatus.PAUSED)
        assertEquals(DownloadStatus.PAUSED, dao.get(id)!!.status)
        val screen = Screen()
        screen.click("下载")
        screen.waitFor("已暂停")
        screen.click("继续")
        // 1 500 000 bytes show as 1.4 MB on both sides once the resumed task finishes.
        screen.waitFor("1.4 MB / 1.4 MB")
        val file = File(dao.get(id)!!.savePath)
        screen.click("删除")
        screen.click("同时删除本地文件")
        // Index 1 is the dialog's confirm button, after the row's own 删除.
        screen.click("删除", 1)
        screen.waitFor("暂无下载任务")
        assertFalse(file.exists())
    }
}
