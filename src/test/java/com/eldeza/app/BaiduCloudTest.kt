/*
 * Robolectric UI tests of the Baidu drive screen, logged in against the stub server. A limit hint
 * holds each download until the user continues or turns the hint off. The move sheet walks into a
 * nested folder and moves a file and a folder there.
 */
package com.eldeza.app

import com.eldeza.app.data.network.Drive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaiduCloudTest : UiTest() {
    /**
     * Reads the current task list straight from the dao's flow value.
     */
    private val tasks get() = YunXApp.instance.downloadManager.dao.tasks.value

    @Before
    fun setUp() {
        StubServer.reset()
        logIn(Drive.BAIDU)
    }

    private fun Screen.enterDrive() {
        click("网盘")
        click("进入网盘")
        waitFor("big.bin")
    }

    @Test
    fun limitHintShowsUntilDismissedAndRunsThePendingDownload() {
        val screen = Screen()
        screen.enterDrive()
        screen.click("big.bin")
        screen.click("下载", 1) // the action sheet's
        screen.waitFor("下载提示")
        // Nothing is queued while the hint is open; the download waits for the user's choice.
        assertTrue(tasks.isEmpty())
        screen.click("继续下载")
        awaitMain("first download queued") { tasks.size == 1 }

        screen.longClick("big.bin")
        screen.click("下载", 0) // the selection bar's
        screen.waitFor("下载提示")
        // Turning the hint off still runs the pending download and skips the hint for later ones.
        screen.click("不再提示")
        awaitMain("second download queued") { tasks.size == 2 }

        screen.click("big.bin")
        screen.click("下载", 1)
        awaitMain("third download queued without the hint") { tasks.size == 3 }
        assertFalse(screen.has("下载提示"))
    }

    @Test
    fun moveSheetWalksFoldersAndMovesTheSelection() {
        val screen = Screen()
        screen.enterDrive()
        screen.longClick("big.bin")
        screen.click("视频")
        screen.click("移动")
        // Index 1 is the 文档 entry inside the move sheet, not the one in the list behind it.
        screen.click("文档", 1) // in the move sheet
        screen.waitFor("资料")
        screen.click("资料")
        screen.waitFor("移动到：/文档/资料")
        screen.click("移动到此处")
        screen.waitUntil("moved") { !screen.has("big.bin") }
        assertTrue(StubServer.file("baidu/文档/资料/big.bin").exists())
        assertTrue(StubServer.file("baidu/文档/资料/视频/clip.mp4").exists())
        // Only 文档 is left in the root, so both the moved file and the moved folder have left it.
        assertEquals(listOf("文档"), StubServer.root.resolve("baidu").list()!!.toList())
    }
}
