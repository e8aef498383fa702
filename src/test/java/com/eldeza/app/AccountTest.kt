/*
 * Robolectric tests of account handling against StubServer. They check that saving a cookie needs
 * the drive's required keys and the server's acceptance, that logout clears the stored account,
 * and that 139's per-page cookies are joined. A full UI flow then logs in with a pasted cookie,
 * sees the quota on the card and logs out.
 */
package com.eldeza.app

import com.eldeza.app.data.network.Drive
import com.eldeza.app.ui.viewmodel.BaiduAccountViewModel
import com.eldeza.app.ui.viewmodel.C139AccountViewModel
import com.eldeza.app.ui.viewmodel.QuarkAccountViewModel
import com.eldeza.app.ui.viewmodel.XunleiAccountViewModel
import com.eldeza.app.data.network.C139Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest : UiTest() {
    private val db get() = YunXApp.instance.db

    @Before
    fun setUp() {
        StubServer.reset()
        // Points the app's server base at the stub so the save and quota calls reach it.
        YunXApp.instance.settings.serverBase = StubServer.base
    }

    @Test
    fun cookieNeedsTheDrivesKeysAndTheServersConsent() = runBlocking {
        val quark = QuarkAccountViewModel()
        // Refused twice: first __puus is missing, then it has a value the stub rejects. Nothing is
        // stored in either case.
        assertFalse(quark.saveQuarkAccount("__pus=p1"))
        assertFalse(quark.saveQuarkAccount("__pus=p1; __puus=wrong"))
        assertNull(db.accountNow(Drive.QUARK))
        // Extra pairs are kept: the stored cookie is exactly the pasted string.
        assertTrue(quark.saveQuarkAccount("a=b; __pus=p1; __puus=u1"))
        assertEquals("a=b; __pus=p1; __puus=u1", db.accountNow(Drive.QUARK)!!.cookie)

        assertFalse(BaiduAccountViewModel().saveBaiduAccount("BAIDUID=1"))
        assertTrue(BaiduAccountViewModel().saveBaiduAccount("BDUSS=b1"))
        // 139 needs both Os_SSo_Sid and RMKEY; either one alone is refused.
        assertFalse(C139AccountViewModel().saveC139Account("Os_SSo_Sid=s1"))
        assertTrue(C139AccountViewModel().saveC139Account("Os_SSo_Sid=s1; RMKEY=r1"))
        // Xunlei names no key: only the server decides.
        assertFalse(XunleiAccountViewModel().saveXunleiAccount("sessionid=nope"))
        assertTrue(XunleiAccountViewModel().saveXunleiAccount("sessionid=x1"))
    }

    @Test
    fun logoutForgetsTheAccount() = runBlocking {
        val baidu = BaiduAccountViewModel()
        assertTrue(baidu.saveBaiduAccount("BDUSS=b1"))
        baidu.logout()
        assertNull(db.accountNow(Drive.BAIDU))
    }

    @Test
    fun c139CookiesOfItsPagesAreJoined() {
        // The cookies read from the two origins are joined into one string separated by "; ".
        val cookies = mapOf("https://yun.139.com" to "Os_SSo_Sid=s1", "https://mail.10086.cn" to "RMKEY=r1")
        assertEquals("Os_SSo_Sid=s1; RMKEY=r1", C139Constants.extractCookies { cookies[it] })
    }

    @Test
    fun pastedCookieLogsInAndTheCardShowsQuotaThenLogout() {
        val screen = Screen()
        screen.click("网盘")
        // Index 3 picks the fourth 登录 button on the drives tab.
        screen.click("登录", 3) // Baidu's card
        screen.click("手动输入Cookie")
        screen.type("Cookie", "BDUSS=wrong")
        screen.click("保存")
        screen.waitFor("Cookie 无效，请检查是否包含 BDUSS=")
        screen.type("Cookie", "BDUSS=b1")
        screen.click("保存")
        screen.waitFor("已登录")
        // The expected used space is the total size of every file under the stub's baidu folder,
        // formatted the way the screen formats it.
        val used = StubServer.root.resolve("baidu").walk().filter { it.isFile }.sumOf { it.length() }
        screen.waitFor("已用 ${com.eldeza.app.ui.screens.formatSize(used)} / 共 10.0 GB")
        screen.click("更多")
        screen.click("退出登录")
        // Waits for the card to stop showing 已登录 instead of looking for a fixed logged-out text.
        screen.waitUntil("logged out") { !screen.has("已登录") }
    }
}
