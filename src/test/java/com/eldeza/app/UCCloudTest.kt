package com.eldeza.app

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.UCCloudUiState
import com.eldeza.app.ui.viewmodel.UCCloudViewModel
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
class UCCloudTest : UiTest() {
    @Before
    fun setUp() {
        StubServer.reset()
        // The view model test builds no Screen, and Screen's init is the other place that sets
        // serverBase.
        YunXApp.instance.settings.serverBase = StubServer.base
        logIn(Drive.UC)
    }

    @Test
    fun passwordGateHoldsForListMoveSheetAndPaging() {
        // While uc.password exists, the server refuses list calls that lack pwd or carry a wrong
        // one. Other actions, such as move, do not check it.
        StubServer.file("uc.password").writeText("1234")
        // With the first page asserted at 20 items, 42 files take three pages: 20, 20 and 2.
        repeat(42) { StubServer.file("uc/多/f$it.txt").writeText("$it") }
        val vm = UCCloudViewModel()
        vm.reload()
        awaitMain("gate") { vm.uiState.value == UCCloudUiState.NeedPassword }
        vm.verifyPwd("0000")
        // Waiting for !loading makes sure the refused request has ended before the state is
        // checked to still be the gate.
        awaitMain("refused", shown = { vm.error.toString() }) { vm.error == "密码错误" && !vm.loading }
        assertEquals(UCCloudUiState.NeedPassword, vm.uiState.value)
        vm.verifyPwd("1234")
        awaitMain("listed") { vm.uiState.value is UCCloudUiState.Content }
        // The move sheet lists with the same password.
        vm.openMoveRoot(listOf(vm.files.first { it.name == "big.bin" }))
        awaitMain("move sheet", shown = { vm.moveFolders }) { vm.moveFolders.any { it.name == "文档" } }
        vm.openMoveFolder(vm.moveFolders.first { it.name == "文档" })
        awaitMain("inner folders", shown = { vm.moveFolders }) { vm.moveFolders.any { it.name == "资料" } }
        // The folder opened last in the sheet is 文档, and the file check afterwards expects big.bin
        // there rather than in 资料.
        vm.moveHere()
        awaitMain("moved") { vm.files.none { it.name == "big.bin" } }
        assertTrue(File(StubServer.root, "uc/文档/big.bin").exists())
        vm.openFolder(vm.files.first { it.name == "多" })
        awaitMain("first page") { (vm.uiState.value as? UCCloudUiState.Content)?.items?.size == 20 }
        // Each round waits until the list has grown and loadingMore is over, so the next loadMore
        // never overlaps one still running.
        while (vm.hasMore) {
            val before = vm.files.size
            vm.loadMore()
            awaitMain("next page") { vm.files.size > before && !vm.loadingMore }
        }
        assertEquals(42, vm.files.size)
        // Distinct fids show that the pages neither overlapped nor repeated entries.
        assertEquals(42, vm.files.map { it.fid }.toSet().size)
    }

    @Test
    fun selectTwoEntriesAndDownloadThem() {
        val screen = Screen()
        screen.click("网盘")
        screen.click("进入网盘")
        // The long press starts selection with big.bin, so the tap on 视频 selects that folder
        // instead of opening it. Downloading the folder queues its clip.mp4, which makes the two
        // tasks.
        screen.longClick("big.bin")
        screen.click("视频")
        screen.click("下载", 0)
        val dao = YunXApp.instance.downloadManager.dao
        awaitMain("downloads done", shown = { dao.tasks.value }) { dao.tasks.value.size == 2 && dao.tasks.value.all { it.status == DownloadStatus.DONE } }
        val saved = dao.tasks.value.associate { it.fileName to File(it.savePath).readBytes() }
        assertArrayEquals(StubServer.file("uc/big.bin").readBytes(), saved["big.bin"])
        assertArrayEquals(StubServer.file("uc/视频/clip.mp4").readBytes(), saved["clip.mp4"])
        // Once the download has started, the selection count is no longer shown.
        assertFalse(screen.has("已选 2 项"))
        // Out of selection, a tap on a folder opens it.
        screen.click("文档")
        screen.waitFor("资料")
    }
}
