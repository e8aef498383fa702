package com.eldeza.app

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.update.UpdateChecker
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsUpdateTest : UiTest() {
    @Before
    fun setUp() = StubServer.reset()

    @Test
    fun versionsCompareByNumber() {
        // Parts compare as numbers, so 10 beats 9, and a leading v is accepted. 1.0 is not newer
        // than 1.0.0, and 0.9.12 loses to 1.0.0 at its first part.
        assertTrue(UpdateChecker.isNewer("1.10.0", "1.9.9"))
        assertTrue(UpdateChecker.isNewer("v1.0.1", "1.0"))
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.0"))
        assertFalse(UpdateChecker.isNewer("0.9.12", "1.0.0"))
    }

    @Test
    fun threadCountIsKeptAndTheOfferedUpdateDownloadsWithIt() {
        StubServer.file("update/version.txt").writeText("9.1.0")
        // The bytes cycle through every byte value, so a chunk written at the wrong offset fails
        // the array comparison at the end.
        StubServer.file("update/yunx-9.1.0.apk").writeBytes(ByteArray(300_000) { it.toByte() })
        val screen = Screen()
        screen.waitFor("发现新版本 9.1.0")
        screen.click("以后再说")
        // An answered offer stays answered after a login screen closes.
        screen.click("网盘")
        screen.click("登录")
        screen.click("返回")
        // waitFor cannot prove that a text stays absent. This loop gives the offer about a second
        // to come back before the check.
        repeat(10) { screen.idle(); Thread.sleep(100) }
        assertFalse(screen.has("发现新版本 9.1.0"))
        screen.click("我的")
        screen.click("增加")
        screen.click("增加")
        assertEquals(6, YunXApp.instance.settings.downloadThreads)

        // A second activity on the same app settings checks that the thread count outlives the
        // first. The task must then carry 6 threads, and the page under 我的 must still show 6.
        val restarted = Screen()
        restarted.click("下载更新")
        restarted.waitFor("全部")
        val dao = YunXApp.instance.downloadManager.dao
        awaitMain("update downloaded", shown = { dao.tasks.value }) { dao.tasks.value.singleOrNull()?.status == DownloadStatus.DONE }
        assertEquals(6, dao.tasks.value.single().threads)
        assertArrayEquals(StubServer.file("update/yunx-9.1.0.apk").readBytes(), File(dao.tasks.value.single().savePath).readBytes())
        restarted.click("我的")
        restarted.waitFor("6")
    }
}
