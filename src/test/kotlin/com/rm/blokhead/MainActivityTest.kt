package com.rm.blokhead

import android.hardware.input.InputManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.rm.blokhead.data.HighScoreRepository
import com.rm.blokhead.game.Cube
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.InputDeviceBuilder

/** The jobs, each through MainActivity as the app joins its parts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val engine get() = rule.activity.platform.surface!!.engine
    private val falling get() = engine.fallingCubes

    private fun played(sound: Int) = shadowOf(rule.activity.platform.sfx!!.soundPool).wasResourcePlayed(sound)

    private fun tap(text: String) = tap(rule.onNodeWithText(text))

    private fun tap(node: SemanticsNodeInteraction) {
        // Screens that scroll bring the node into view first; the game screen does not scroll.
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.mainClock.advanceTimeBy(100)
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun back() {
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(100)
    }

    private fun pad(keyCode: Int) {
        val device = InputDeviceBuilder.newBuilder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build()
        shadowOf(rule.activity.getSystemService(InputManager::class.java)).addInputDevice(device)
        rule.waitForIdle()
        val now = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(now, now, action, keyCode, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD)
            rule.runOnUiThread { rule.activity.dispatchKeyEvent(event) }
        }
        rule.mainClock.advanceTimeBy(100)
    }

    /** Hard-drops forms until the run is over. */
    private fun dropUntilOver() {
        repeat(200) {
            if (engine.isGameOver) return@repeat
            tap("⏬")
        }
        rule.mainClock.advanceTimeBy(300)
    }

    @Test
    fun menuScreensAndBack() {
        listOf("BlokHead", "v1.2.7", "Start Game", "High Scores", "Settings", "About").forEach { assertTrue(it, shown(it)) }
        tap("About")
        assertTrue(shown("Version 1.2.7"))
        tap("Back")
        assertTrue(played(R.raw.sfx_menu))
        tap("High Scores")
        assertTrue(shown("No high scores yet"))
        back()
        tap("Settings")
        tap("Map Controls")
        back()
        assertTrue(shown("Map Controls") && shown("Sound"))
        back()
        assertTrue(shown("Start Game"))
    }

    @Test
    fun runMovesRotatesDropsAndEndsWithAName() {
        tap("Start Game")
        listOf("SCORE", "LEVEL", "CUBES").forEach { assertTrue(it, shown(it)) }
        val top = falling.maxOf { it.z }
        rule.mainClock.advanceTimeBy(1100)
        assertEquals("gravity", top - 1, falling.maxOf { it.z })

        while (falling.size == 1) tap("⏬")
        val form = falling.map { Cube(it.x, it.y, 0) }.toSet()
        tap("Z+")
        tap("Z−")
        assertEquals("a turn and its reverse", form, falling.map { Cube(it.x, it.y, 0) }.toSet())
        assertTrue(played(R.raw.sfx_rotate))

        repeat(6) { tap("◀") }
        assertEquals("the wall refuses the move", 0, falling.minOf { it.x })
        tap("▶")
        assertEquals(1, falling.minOf { it.x })
        val y = falling.minOf { it.y }
        tap("▼")
        assertEquals(y + 1, falling.minOf { it.y })
        tap("▲")
        assertEquals(y, falling.minOf { it.y })
        assertTrue(played(R.raw.sfx_move))

        val cubes = engine.cubesDropped
        tap("⏬")
        assertTrue(engine.cubesDropped > cubes)
        rule.mainClock.advanceTimeBy(200)
        assertTrue(shown("${engine.cubesDropped}"))
        assertTrue(played(R.raw.sfx_lock))

        dropUntilOver()
        assertTrue(played(R.raw.sfx_gameover))
        val score = engine.score
        assertTrue(shown("New high score"))
        rule.onNodeWithText("Your name").performTextInput("  Ada ")
        tap("Save")
        assertTrue(shown("Play Again"))
        tap("Main Menu")
        assertTrue(shown("Top score: $score"))
        tap("High Scores")
        assertTrue(shown("Ada") && shown("$score"))
    }

    @Test
    fun aScoreThatDoesNotQualifyShowsPlayAgainAtOnce() {
        runBlocking { repeat(10) { HighScoreRepository(rule.activity).addScore("Best", 1_000_000) } }
        rule.activityRule.scenario.recreate()
        tap("Start Game")
        dropUntilOver()
        assertFalse(shown("New high score"))
        assertTrue(shown("Game Over"))
        tap("Play Again")
        assertFalse(engine.isGameOver)
        assertEquals(0, engine.cubesDropped)
    }

    @Test
    fun pauseAndLeave() {
        tap("Start Game")
        tap("SCORE")
        assertTrue(engine.isPaused && shown("Paused"))
        tap("SCORE")
        assertFalse(engine.isPaused)
        back()
        assertTrue(engine.isPaused)
        back()
        assertTrue(shown("End the run and return to menu?"))
        tap("Resume")
        assertFalse(shown("End the run and return to menu?"))
        tap("Menu")
        tap("OK")
        assertTrue(shown("Start Game"))
    }

    @Test
    fun clearingALayerRemovesItAndScores() {
        tap("Settings")
        tap(rule.onNodeWithTag("Well size -"))
        tap("Flat")
        back()
        tap("Start Game")
        val n = engine.wellWidth
        assertEquals(4, n)
        // The best shift of the falling flat form that covers no empty floor cell: lowest landing
        // first, then most sides against walls and filled floor cells.
        fun best(): Pair<Int, Pair<Int, Int>>? {
            val floor = engine.settledCubes.filter { it.z == 0 }.map { it.x to it.y }.toSet()
            fun out(x: Int, y: Int) = x !in 0 until n || y !in 0 until n
            return (-n..n).flatMap { dx -> (-n..n).map { dy -> dx to dy } }.mapNotNull { (dx, dy) ->
                val cells = falling.map { it.x + dx to it.y + dy }
                if (cells.any { (x, y) -> out(x, y) } || cells.count { it in floor } in 1 until cells.size) return@mapNotNull null
                val land = cells.maxOf { c -> engine.settledCubes.filter { it.x to it.y == c }.maxOfOrNull { it.z + 1 } ?: 0 }
                val sides = cells.sumOf { (x, y) ->
                    listOf(x + 1 to y, x - 1 to y, x to y + 1, x to y - 1).count { (a, b) -> out(a, b) || (a to b) in floor }
                }
                land * 100 - sides to (dx to dy)
            }.minByOrNull { it.first }
        }
        while (engine.levelsDescended == 0) {
            if (engine.isGameOver) {
                rule.mainClock.advanceTimeBy(300)
                if (shown("Save")) rule.onNodeWithText("Your name").performTextInput("Bo").also { tap("Save") }
                tap("Play Again")
            }
            // Tries each quarter turn, then turns on to the best one.
            val target = List(4) { best().also { tap("Z+") } }.filterNotNull().minOfOrNull { it.first }
            repeat(4) { if (best()?.first != target) tap("Z+") }
            val (dx, dy) = best()?.second ?: (0 to 0)
            repeat(Math.abs(dx)) { tap(if (dx < 0) "◀" else "▶") }
            repeat(Math.abs(dy)) { tap(if (dy < 0) "▲" else "▼") }
            tap("⏬")
        }
        assertEquals(engine.cubesDropped - n * n * engine.levelsDescended, engine.settledCubes.size)
        assertTrue(engine.score >= 100)
        rule.mainClock.advanceTimeBy(200)
        assertTrue(shown("${engine.score}"))
        assertTrue(played(R.raw.sfx_clear))
    }
}
