package com.eldeza.app

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.network.Drive
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Xunlei, 139 and 123 browse and download alike; 139 stands for them. */
@RunWith(RobolectricTestRunner::class)
class SimpleDrivesTest : UiTest() {
    @Before
    fun setUp() {
        StubServer.reset()
        logIn(Drive.C139)
    }

    @Test
    fun openFolderAndDownloadAFile() {
        val screen = Screen()
        screen.click("网盘")
        screen.click("进入网盘")
        screen.waitFor("移动云盘")
        screen.click("视频")
        screen.click("clip.mp4")
        screen.click("下载", 1) // the action sheet's
        val dao = YunXApp.instance.downloadManager.dao
        awaitMain("download done", shown = { dao.tasks.value }) { dao.tasks.value.singleOrNull()?.status == DownloadStatus.DONE }
        assertArrayEquals(StubServer.file("c139/视频/clip.mp4").readBytes(), File(dao.tasks.value.single().savePath).readBytes())
    }

    @Test
    fun refusedCookieShowsAnErrorNotAnEmptyList() {
        // After this rewrite, the stored account's cookie no longer holds every pair the server's
        // cookie file lists. Every drive call except shareinfo and file then answers 401.
        StubServer.file("c139.cookie").writeText("Os_SSo_Sid=other; RMKEY=other")
        val screen = Screen()
        screen.click("网盘")
        screen.click("进入网盘")
        screen.waitFor("未登录或登录已失效")
    }
}
