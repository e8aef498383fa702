package com.eldeza.app

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app as a person runs it here: MainActivity under Robolectric against the stand-in server
 * (started by ./run). Prints what the screen shows; commands on stdin act on it:
 * `click <text> [n]`, `long <text>`, `type <label> <value>`, `wait <seconds>`, `show`, `quit`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val screen = Screen(System.getProperty("yunx.server") ?: StubServer.base, onboarded = false)
        screen.idle(1000)
        println(screen.texts().joinToString(" | "))
        for (line in generateSequence { readlnOrNull() }) {
            val words = line.trim().split(" ", limit = 3)
            runCatching {
                when (words[0]) {
                    "click" -> screen.click(words[1], words.getOrNull(2)?.toIntOrNull() ?: 0)
                    "long" -> screen.longClick(words[1])
                    "type" -> screen.type(words[1], words.getOrElse(2) { "" })
                    "wait" -> repeat((words.getOrNull(1)?.toIntOrNull() ?: 1) * 10) { screen.idle(); Thread.sleep(100) }
                    "quit" -> return
                }
            }.onFailure { println("! ${it.message}") }
            screen.idle(1000)
            println(screen.texts().joinToString(" | "))
        }
    }
}
