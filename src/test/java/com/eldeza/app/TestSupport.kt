package com.eldeza.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.eldeza.app.data.db.AccountEntity
import com.eldeza.app.data.network.Drive
import java.io.File
import java.time.Duration
import kotlin.random.Random
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The stand-in server of stubs/, started once per test JVM on a folder tree that [reset] lays anew. */
object StubServer {
    val root: File = File.createTempFile("drives", "").apply { delete(); mkdirs() }
    val cookies = mapOf(
        "quark" to "__pus=p1; __puus=u1", "uc" to "__pus=p2; __puus=u2", "xunlei" to "sessionid=x1",
        "baidu" to "BDUSS=b1", "c139" to "Os_SSo_Sid=s1; RMKEY=r1", "pan123" to "token=t1",
    )
    private var started = false
    val base: String by lazy {
        if (root.list().isNullOrEmpty()) reset()
        started = true
        val process = ProcessBuilder("java", "stubs/DriveServer.java", root.path, "0").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("stub server did not start")
        "http://127.0.0.1:" + line.substringAfterLast(' ')
    }

    /** Each drive: 文档/说明.txt, 文档/资料/a.txt, 视频/clip.mp4, big.bin (1.5 MB), and its login cookie. */
    fun reset() {
        root.listFiles()?.forEach { it.deleteRecursively() }
        val random = Random(7)
        cookies.forEach { (drive, cookie) ->
            File(root, "$drive.cookie").writeText(cookie)
            file("$drive/文档/说明.txt").writeText("说明 $drive")
            file("$drive/文档/资料/a.txt").writeText("a".repeat(1000))
            file("$drive/视频/clip.mp4").writeBytes(random.nextBytes(200_000))
            file("$drive/big.bin").writeBytes(random.nextBytes(1_500_000))
        }
        post("admin/ignore-range?on=false")
    }

    fun file(path: String) = File(root, path).apply { parentFile?.mkdirs() }

    fun post(path: String) {
        if (started) java.net.URL("$base/$path").readText()
    }
}

/** Base of tests that run MainActivity: closes its screens after each test. */
abstract class UiTest {
    @org.junit.After
    fun closeScreens() = Screen.closeAll()
}

/** Waits (real time, the main looper running) until [check] holds. */
fun awaitMain(what: String, seconds: Int = 20, shown: () -> Any = { "" }, check: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (check()) return
        Thread.sleep(30)
    }
    fail("timed out waiting for $what; shown: ${shown()}")
}

/** Stores the drive's account with the stand-in server's cookie, as a login does. */
fun logIn(drive: Drive) = YunXApp.instance.db.saveAccount(AccountEntity(drive.id, StubServer.cookies.getValue(drive.id), "用户"))

/** Runs MainActivity as its users do and reads or acts on what the screen shows, through Compose semantics. */
class Screen(server: String = StubServer.base, onboarded: Boolean = true) {
    init {
        YunXApp.instance.settings.serverBase = server
        if (onboarded) YunXApp.instance.getSharedPreferences("yunx_prefs", 0).edit().putBoolean("onboarding_shown", true).commit()
    }

    // Windows left by earlier tests' activities are not this screen's.
    private val stale = windows().toSet()
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { open += it }
    val activity: MainActivity = controller.get()

    companion object {
        private val open = mutableListOf<org.robolectric.android.controller.ActivityController<MainActivity>>()

        /**
         * Ends the test's activities and lets their last frame run: a frame still pending when
         * Robolectric resets the looper would stall Compose's frame clock for the next test.
         */
        fun closeAll() {
            open.forEach { it.pause().stop().destroy() }
            open.clear()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        return (global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>).filterIsInstance<View>()
    }

    fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @OptIn(androidx.compose.ui.InternalComposeUiApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    private fun roots(): List<SemanticsNode> {
        fun find(v: View): List<ViewRootForTest> = when (v) {
            is ViewRootForTest -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it)) }
            else -> emptyList()
        }
        return (windows() - stale).flatMap(::find).map { it.measureAndLayoutForTest(); it.semanticsOwner.unmergedRootSemanticsNode }
    }

    private fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
        roots().forEach(::walk)
        return all
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text and content description shown, in tree order. */
    fun texts(): List<String> = nodes().flatMap { it.labels() }

    fun has(text: String) = texts().any { it == text }

    fun waitUntil(what: String, seconds: Int = 20, check: () -> Boolean) =
        awaitMain(what, seconds, ::texts, check)

    fun waitFor(text: String, seconds: Int = 20) = waitUntil(text, seconds) { has(text) }

    private fun node(text: String, nth: Int = 0): SemanticsNode {
        waitUntil("$text #$nth") { nodes().count { text in it.labels() } > nth }
        return nodes().filter { text in it.labels() }[nth]
    }

    /** The nearest node above [n] with action [key]; a disabled one is refused, as a touch would be. */
    private fun withAction(n: SemanticsNode, key: androidx.compose.ui.semantics.SemanticsPropertyKey<*>): SemanticsNode =
        (generateSequence(n) { it.parent }.firstOrNull { key in it.config } ?: error("no ${key.name} above '${n.labels()}'"))
            .also { check(SemanticsProperties.Disabled !in it.config) { "'${n.labels()}' is disabled" } }

    /** Clicks the nearest clickable holding [text] (the [nth] one when several show it). */
    fun click(text: String, nth: Int = 0) {
        withAction(node(text, nth), SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    fun longClick(text: String) {
        withAction(node(text), SemanticsActions.OnLongClick).config[SemanticsActions.OnLongClick].action!!()
        idle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        withAction(node(label), SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }
}
