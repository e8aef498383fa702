/*
 * Tests of the Quark drive against the stub server, both through QuarkCloudViewModel directly and
 * through the UI. They cover folder walking and path names, select-all toggling, and the two
 * refusals the stub can send. A final test downloads a selected file and a selected folder.
 */
package com.eldeza.app

import com.eldeza.app.data.db.DownloadStatus
import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.QuarkCloudUiState
import com.eldeza.app.ui.viewmodel.QuarkCloudViewModel
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuarkCloudTest : UiTest() {
    @Before
    fun setUp() {
        StubServer.reset()
        YunXApp.instance.settings.serverBase = StubServer.base
        logIn(Drive.QUARK)
    }

    /**
     * Waits until the state is Loaded, with the current state as the diagnostic on timeout, and
     * returns it.
     */
    private fun QuarkCloudViewModel.loaded(): QuarkCloudUiState.Loaded {
        awaitMain("loaded", shown = { uiState.value }) { uiState.value is QuarkCloudUiState.Loaded }
        return uiState.value as QuarkCloudUiState.Loaded
    }

    @Test
    fun folderWalkSelectionAndRefusals() {
        val vm = QuarkCloudViewModel()
        vm.reload()
        val root = vm.loaded()
        assertEquals(listOf("文档", "视频", "big.bin"), root.files.map { it.name })
        vm.openFolder(root.files[0])
        val docs = vm.loaded()
        assertEquals(listOf("文档"), docs.pathNames)
        assertEquals(listOf("资料", "说明.txt"), docs.files.map { it.name })
        // Selection starts with one file. Select-all takes it to both entries, and a second call
        // clears it because all were selected.
        vm.enterMultiSelect(docs.files[1])
        vm.toggleSelectAll()
        assertEquals(2, vm.selected.size)
        vm.toggleSelectAll()
        assertEquals(0, vm.selected.size)
        vm.back()
        awaitMain("root again") { (vm.uiState.value as? QuarkCloudUiState.Loaded)?.pathNames == emptyList<String>() }

        // While quark.verify exists, the stub demands a browser check, which show maps to
        // WebViewRequired.
        StubServer.file("quark.verify").writeText("")
        vm.refresh()
        awaitMain("check in browser") { vm.uiState.value is QuarkCloudUiState.WebViewRequired }
        // The stub now expects a different cookie and the verify file is gone, so the stored
        // cookie is refused and the state becomes NotLoggedIn.
        StubServer.file("quark.cookie").writeText("__pus=new; __puus=new")
        StubServer.file("quark.verify").delete()
        vm.refresh()
        awaitMain("refused cookie") { vm.uiState.value == QuarkCloudUiState.NotLoggedIn }
    }

    @Test
    fun openFolderSelectTwoAndDownload() {
        val screen = Screen()
        screen.click("网盘")
        screen.click("进入网盘")
        screen.click("文档")
        screen.longClick("说明.txt")
        screen.click("资料")
        screen.waitFor("已选 2 项")
        // Index 0 is the selection bar's download button.
        screen.click("下载", 0)
        screen.waitFor("全部")
        val dao = YunXApp.instance.downloadManager.dao
        awaitMain("downloads done", shown = { dao.tasks.value }) { dao.tasks.value.size == 2 && dao.tasks.value.all { it.status == DownloadStatus.DONE } }
        val saved = dao.tasks.value.associate { it.fileName to File(it.savePath).readBytes() }
        assertArrayEquals(StubServer.file("quark/文档/说明.txt").readBytes(), saved["说明.txt"])
        assertArrayEquals(StubServer.file("quark/文档/资料/a.txt").readBytes(), saved["a.txt"])
        // The file inside the selected folder is queued in a group named after that folder.
        assertEquals("资料", dao.tasks.value.first { it.fileName == "a.txt" }.directory)
        screen.waitFor("说明.txt")
    }
}
