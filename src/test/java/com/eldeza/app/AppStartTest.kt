/*
 * Robolectric UI tests of app start. The main screen opens on the link tab, and each of the four
 * bottom tabs shows its own content. Onboarding shows on first run and records that in shared
 * preferences. It stays hidden on the next start and can be reopened from About, which clears the
 * flag.
 */
package com.eldeza.app

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest : UiTest() {
    @Before
    fun setUp() = StubServer.reset()

    @Test
    fun mainScreenMovesThroughItsFourTabs() {
        val screen = Screen()
        screen.waitFor("分享链接")
        screen.click("网盘")
        screen.waitFor("夸克网盘")
        assertTrue(screen.has("百度网盘") && screen.has("123云盘"))
        screen.click("下载")
        screen.waitFor("暂无下载任务")
        screen.click("我的")
        screen.waitFor("下载线程数")
        screen.click("解析")
        screen.waitFor("分享链接")
    }

    @Test
    fun onboardingShowsOnFirstRunOnlyAndAgainFromAbout() {
        val prefs = YunXApp.instance.getSharedPreferences("yunx_prefs", 0)
        val first = Screen(onboarded = false)
        first.waitFor("欢迎使用")
        first.click("开始使用")
        first.waitUntil("onboarding closed") { !first.has("欢迎使用") }
        assertTrue(prefs.getBoolean("onboarding_shown", false))

        val again = Screen(onboarded = false)
        // Gives a late onboarding dialog half a second to appear before asserting that it is
        // absent.
        again.idle(500)
        assertFalse(again.has("欢迎使用"))
        again.click("关于")
        again.click("新手引导")
        again.waitFor("欢迎使用")
        // Reopening from About resets the stored flag to false.
        assertFalse(prefs.getBoolean("onboarding_shown", true))
    }
}
