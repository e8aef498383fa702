/*
 * Checks share-link handling two ways. First it calls parseLink directly on sample texts. Then it
 * runs MainActivity through Screen: it shares two files from the quark tree, resolves the link,
 * selects all entries and downloads them. StubServer.reset runs before each test, so every case
 * starts from the same folder tree and cookies; UiTest closes the activities afterwards.
 */
package com.eldeza.app

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.ResolveViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResolveTest : UiTest() {
    @Before
    fun setUp() = StubServer.reset()

    @Test
    fun linkTellsTheDriveByItsHost() {
        // Each Drive's host is found inside surrounding text, and the id after /s/ comes back
        // paired with that drive.
        for (drive in Drive.entries) assertEquals(drive to "abc123", ResolveViewModel.parseLink("看看 ${drive.host}/s/abc123 提取码"))
        // No scheme is needed, and the query after the id (here ?pwd=abcd) is not taken into it.
        assertEquals(Drive.BAIDU to "x-1", ResolveViewModel.parseLink("pan.baidu.com/s/x-1?pwd=abcd"))
        // An unknown host gives null, as does a known host with no /s/<id> part.
        assertNull(ResolveViewModel.parseLink("https://example.com/s/abc123"))
        assertNull(ResolveViewModel.parseLink("https://pan.quark.cn/list"))
    }

    @Test
    fun resolveSelectAllAndDownloadIntoTheDrive() {
        logIn(Drive.QUARK)
        val screen = Screen()
        val client = YunXApp.instance.client
        val link = runBlocking { client.share(Drive.QUARK, StubServer.cookies.getValue("quark"), listOf("文档/说明.txt", "视频/clip.mp4")) }
        screen.type("分享链接", "https://example.com/s/nothing")
        screen.click("解析")
        screen.waitFor("不支持的分享链接")
        // Inserting x after /s/ keeps the link's form but names a code that was never issued. The
        // issued codes are 8 characters and this one is 9, so the resolve fails as a missing share
        // rather than an unsupported link.
        screen.type("分享链接", link.replace("/s/", "/s/x"))
        screen.click("解析")
        screen.waitFor("分享不存在或已失效")
        screen.type("分享链接", link)
        screen.click("解析")
        screen.waitFor("clip.mp4")
        screen.click("全选")
        screen.waitFor("取消全选")
        screen.click("下载选中")
        val dao = YunXApp.instance.downloadManager.dao
        awaitMain("downloads done", shown = { dao.tasks.value }) { dao.tasks.value.size == 2 && dao.tasks.value.all { it.status == DownloadStatus.DONE } }
        // The shared 说明.txt lies under 文档, so finding it at quark/说明.txt shows the save put it in
        // the drive's root folder.
        assertTrue(StubServer.file("quark/说明.txt").exists())
        val saved = dao.tasks.value.associate { it.fileName to File(it.savePath).readBytes() }
        assertArrayEquals(StubServer.file("quark/视频/clip.mp4").readBytes(), saved["clip.mp4"])
    }
}
