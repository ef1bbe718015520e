/*
 * Drives the whole app under Robolectric through a compose rule on MainActivity. It presses
 * on-screen text and test tags, the back dispatcher, synthetic gamepad keys, hat motion and touch
 * gestures, then checks the engine's state, the visible text and which sounds the sound pool
 * played. Every input helper then advances the rule's main clock, usually by 100 ms of virtual
 * time, so the effect is on screen before the next step. Some tests recreate the activity to show
 * that saved data is read back, and the layout tests set screen-size qualifiers and compare
 * element bounds in dp.
 */
package com.rm.blokhead

import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.rm.blokhead.data.HighScoreRepository
import com.rm.blokhead.game.Cube
import com.rm.blokhead.ui.GamepadFocusVisibility
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.InputDeviceBuilder

/** The jobs, each through MainActivity as the app joins its parts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Reaches through the activity's platform to the live engine; the !! throws while surface is
     * null, so it is read only after a run has started.
     */
    private val engine get() = rule.activity.platform.surface!!.engine
    /**
     * A getter, so each read returns the engine's current falling form and not a snapshot.
     */
    private val falling get() = engine.fallingCubes

    /**
     * Fake devices with distinct ids; pad sends keys as one of them, and hat uses id 7 to match
     * the gamepad.
     */
    private val gamepad = InputDeviceBuilder.newBuilder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build()
    private val keyboard = InputDeviceBuilder.newBuilder().setId(8).setSources(InputDevice.SOURCE_KEYBOARD).build()

    /**
     * Asks Robolectric's shadow of the sound pool whether the resource was ever played, so it
     * cannot tell order or count.
     */
    private fun played(sound: Int) = shadowOf(rule.activity.platform.sfx!!.soundPool).wasResourcePlayed(sound)

    private fun tap(text: String) = tap(rule.onNodeWithText(text))

    private fun tap(node: SemanticsNodeInteraction) {
        // Screens that scroll bring the node into view first; the game screen does not scroll.
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.mainClock.advanceTimeBy(100)
    }

    /**
     * Exact-text match that returns false instead of failing when no node, or several nodes, carry
     * the text.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun back() {
        // Lets pending compose work finish so the back press reaches the screen now shown.
        rule.waitForIdle()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.mainClock.advanceTimeBy(100)
    }

    /**
     * Sends a key down and up with the same timestamp through the activity's dispatchKeyEvent, the
     * same path hardware keys take.
     */
    private fun pad(keyCode: Int, device: InputDevice = gamepad) {
        rule.waitForIdle()
        val now = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(now, now, action, keyCode, 0, 0, device.id, 0, 0, device.sources)
            // Making the event's device the fake lets code that checks the source see a gamepad or
            // a keyboard.
            shadowOf(event).setDevice(device)
            rule.runOnUiThread { rule.activity.dispatchKeyEvent(event) }
        }
        rule.mainClock.advanceTimeBy(100)
    }

    /**
     * Sends one joystick move carrying only the horizontal hat axis, from the gamepad's id.
     */
    private fun hat(x: Float) {
        val coords = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_HAT_X, x) }
        val properties = MotionEvent.PointerProperties()
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(
            now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 7, 0,
            InputDevice.SOURCE_JOYSTICK, 0,
        )
        rule.runOnUiThread { rule.activity.dispatchGenericMotionEvent(event) }
        rule.mainClock.advanceTimeBy(100)
    }

    /**
     * Runs a gesture on the root node, so the offsets are relative to the whole screen.
     */
    private fun touch(block: TouchInjectionScope.() -> Unit) {
        rule.onRoot().performTouchInput(block)
        rule.mainClock.advanceTimeBy(100)
    }

    /**
     * Converts the Dp bounds to a plain Rect in dp so layouts can be compared with numbers such as
     * 300f.
     */
    private fun bounds(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().let {
        Rect(it.left.value, it.top.value, it.right.value, it.bottom.value)
    }

    /** Hard-drops forms until the run is over. */
    private fun dropUntilOver() {
        // Caps the run at 200 drops; return@repeat ends only the current iteration, so once the
        // run is over the remaining iterations just check and return.
        repeat(200) {
            if (engine.isGameOver) return@repeat
            tap("⏬")
        }
        // Gives the end of the run time to reach the screen before the caller checks it.
        rule.mainClock.advanceTimeBy(300)
    }

    @Test
    fun menuScreensAndBack() {
        listOf("BlokHead", "v1.2.7", "Start Game", "High Scores", "Settings", "About").forEach { assertTrue(it, shown(it)) }
        tap("About")
        assertTrue(shown("Version 1.2.7"))
        tap("Back")
        // Leaving About with its Back button plays the menu sound.
        assertTrue(played(R.raw.sfx_menu))
        tap("High Scores")
        assertTrue(shown("No high scores yet"))
        back()
        tap("Settings")
        tap("Map Controls")
        back()
        // Back from controller mapping lands on settings, where both the Map Controls button and
        // the Sound row are visible.
        assertTrue(shown("Map Controls") && shown("Sound"))
        back()
        assertTrue(shown("Start Game"))
    }

    @Test
    fun runMovesRotatesDropsAndEndsWithAName() {
        tap("Start Game")
        listOf("SCORE", "LEVEL", "CUBES").forEach { assertTrue(it, shown(it)) }
        // After 1100 ms the topmost cube is exactly one layer lower, so the starting level falls
        // once within that time.
        val top = falling.maxOf { it.z }
        rule.mainClock.advanceTimeBy(1100)
        assertEquals("gravity", top - 1, falling.maxOf { it.z })

        // Drops single-cube forms until a larger one appears, since turning one cube changes
        // nothing visible.
        while (falling.size == 1) tap("⏬")
        // Flattening to z = 0 keeps gravity during the taps out of the comparison, so only the
        // footprint is compared.
        val form = falling.map { Cube(it.x, it.y, 0) }.toSet()
        tap("Z+")
        tap("Z−")
        assertEquals("a turn and its reverse", form, falling.map { Cube(it.x, it.y, 0) }.toSet())
        assertTrue(played(R.raw.sfx_rotate))

        // Six moves are enough here to reach the left wall, and the extra ones are refused, so the
        // leftmost x stays at 0.
        repeat(6) { tap("◀") }
        assertEquals("the wall refuses the move", 0, falling.minOf { it.x })
        tap("▶")
        assertEquals(1, falling.minOf { it.x })
        // ▼ raises the smallest y by one and ▲ lowers it back.
        val y = falling.minOf { it.y }
        tap("▼")
        assertEquals(y + 1, falling.minOf { it.y })
        tap("▲")
        assertEquals(y, falling.minOf { it.y })
        assertTrue(played(R.raw.sfx_move))

        val cubes = engine.cubesDropped
        tap("⏬")
        assertTrue(engine.cubesDropped > cubes)
        // 200 ms lets the on-screen counter catch up with the engine's count.
        rule.mainClock.advanceTimeBy(200)
        assertTrue(shown("${engine.cubesDropped}"))
        assertTrue(played(R.raw.sfx_lock))

        dropUntilOver()
        assertTrue(played(R.raw.sfx_gameover))
        val score = engine.score
        assertTrue(shown("New high score"))
        // The name is typed with padding spaces, yet the list later shows the bare name as exact
        // text, so the saved name is trimmed.
        rule.onNodeWithText("Your name").performTextInput("  Ada ")
        tap("Save")
        assertTrue(shown("Play Again"))
        tap("Main Menu")
        // The new score becomes the menu's top score.
        assertTrue(shown("Top score: $score"))
        tap("High Scores")
        assertTrue(shown("Ada") && shown("$score"))
    }

    @Test
    fun aScoreThatDoesNotQualifyShowsPlayAgainAtOnce() {
        // Ten entries of 1,000,000 fill the list, whose length the repository test shows to be
        // ten, so no ordinary run qualifies; recreating the activity makes it read them back.
        runBlocking { repeat(10) { HighScoreRepository(rule.activity).addScore("Best", 1_000_000) } }
        rule.activityRule.scenario.recreate()
        tap("Start Game")
        dropUntilOver()
        assertFalse(shown("New high score"))
        assertTrue(shown("Game Over"))
        tap("Play Again")
        assertFalse(engine.isGameOver)
        // Play Again starts a new run with nothing dropped.
        assertEquals(0, engine.cubesDropped)
    }

    @Test
    fun pauseAndLeave() {
        tap("Start Game")
        // Tapping the SCORE panel toggles pause.
        tap("SCORE")
        assertTrue(engine.isPaused && shown("Paused"))
        tap("SCORE")
        assertFalse(engine.isPaused)
        // The first back press pauses a running game and the second asks whether to end the run.
        back()
        assertTrue(engine.isPaused)
        back()
        assertTrue(shown("End the run and return to menu?"))
        tap("Resume")
        assertFalse(shown("End the run and return to menu?"))
        // Menu opens the same question, and OK confirms it and returns to the start screen.
        tap("Menu")
        tap("OK")
        assertTrue(shown("Start Game"))
    }

    @Test
    fun clearingALayerRemovesItAndScores() {
        tap("Settings")
        // One step down from the default well size, which the assertion expects to be 4, together
        // with flat forms, makes a layer small enough to fill by steering.
        tap(rule.onNodeWithTag("Well size -"))
        tap("Flat")
        back()
        tap("Start Game")
        val n = engine.wellWidth
        assertEquals(4, n)
        // The best shift of the falling flat form that covers no empty floor cell: lowest landing
        // first, then most sides against walls and filled floor cells.
        fun best(): Pair<Int, Pair<Int, Int>>? {
            // A form may lock and end the run while the test is still turning it.
            if (falling.isEmpty()) return null
            // Cells already filled on layer 0.
            val floor = engine.settledCubes.filter { it.z == 0 }.map { it.x to it.y }.toSet()
            // True for cells outside the n by n well.
            fun out(x: Int, y: Int) = x !in 0 until n || y !in 0 until n
            // Tries every shift from -n to n on both axes: 81 shifts when n = 4.
            return (-n..n).flatMap { dx -> (-n..n).map { dy -> dx to dy } }.mapNotNull { (dx, dy) ->
                val cells = falling.map { it.x + dx to it.y + dy }
                // Rejects shifts that leave the well or that cover some floor cells but not all,
                // so a flat form rests wholly on the empty floor or wholly on filled cells and
                // never straddles them.
                if (cells.any { (x, y) -> out(x, y) } || cells.count { it in floor } in 1 until cells.size) return@mapNotNull null
                // The layer the form would rest on: one above the highest settled cube under any
                // of its cells, or 0 over empty floor.
                val land = cells.maxOf { c -> engine.settledCubes.filter { it.x to it.y == c }.maxOfOrNull { it.z + 1 } ?: 0 }
                val sides = cells.sumOf { (x, y) ->
                    listOf(x + 1 to y, x - 1 to y, x to y + 1, x to y - 1).count { (a, b) -> out(a, b) || (a to b) in floor }
                }
                // land * 100 outweighs any difference in contact, so a lower landing always wins;
                // for example land 0 with 3 sides scores -3 and beats land 1 with 8 sides, which
                // scores 92.
                land * 100 - sides to (dx to dy)
            }.minByOrNull { it.first }
        }
        // Keeps placing forms until one layer is cleared, starting a new run whenever one ends.
        while (engine.levelsDescended == 0) {
            if (engine.isGameOver) {
                rule.mainClock.advanceTimeBy(300)
                // A qualifying score must be saved before Play Again is reachable.
                if (shown("Save")) rule.onNodeWithText("Your name").performTextInput("Bo").also { tap("Save") }
                tap("Play Again")
            }
            // Tries each quarter turn, then turns on to the best one.
            val target = List(4) { best().also { tap("Z+") } }.filterNotNull().minOfOrNull { it.first }
            // Turns until the current orientation scores the target; once it matches, the
            // remaining taps are skipped.
            repeat(4) { if (best()?.first != target) tap("Z+") }
            val (dx, dy) = best()?.second ?: (0 to 0)
            // Applies the chosen shift one tap per step: negative x is ◀ and negative y is ▲.
            repeat(Math.abs(dx)) { tap(if (dx < 0) "◀" else "▶") }
            repeat(Math.abs(dy)) { tap(if (dy < 0) "▲" else "▼") }
            tap("⏬")
        }
        // Each cleared layer removes n * n cubes, so with n = 4 the settled count equals cubes
        // dropped minus 16 per layer cleared.
        assertEquals(engine.cubesDropped - n * n * engine.levelsDescended, engine.settledCubes.size)
        // The engine tests show that one cleared layer alone is worth 100 points.
        assertTrue(engine.score >= 100)
        rule.mainClock.advanceTimeBy(200)
        assertTrue(shown("${engine.score}"))
        assertTrue(played(R.raw.sfx_clear))
    }

    @Test
    fun settingsAreSavedSurviveARestartAndTakeEffect() {
        tap("Settings")
        // Mutes sound, enlarges the well one step and turns on diagonal buttons, then picks Flat;
        // after recreation each choice must still be in place.
        listOf("Sound switch", "Well size +", "Diagonal buttons switch").forEach { tap(rule.onNodeWithTag(it)) }
        tap("Flat")
        rule.activityRule.scenario.recreate()
        tap("Settings")
        rule.onNodeWithTag("Sound switch").assertIsOff()
        rule.onNodeWithTag("Well size value").assertTextEquals("6")
        rule.onNodeWithText("Flat").assertIsSelected()
        back()
        tap("Start Game")
        assertEquals(6, engine.wellWidth)
        assertEquals("a flat form", 1, falling.map { it.z }.distinct().size)
        val x = falling.minOf { it.x }
        val y = falling.minOf { it.y }
        // ↗ moves the form +1 in x and -1 in y in one press.
        tap("↗")
        assertEquals(x + 1 to y - 1, falling.minOf { it.x } to falling.minOf { it.y })
        assertFalse("muted", played(R.raw.sfx_menu) || played(R.raw.sfx_move))
    }

    @Test
    fun gamepadBindsKeysDrivesTheRunAndGoesBack() {
        // Any gamepad key sets the focus-ring flag; A then presses the focused button, leaving the
        // menu, and B goes back.
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue("the focus ring shows", GamepadFocusVisibility.hasReceivedInput)
        pad(KeyEvent.KEYCODE_BUTTON_A)
        assertFalse("A pressed the focused button", shown("Start Game"))
        pad(KeyEvent.KEYCODE_BUTTON_B)
        tap("Settings")
        tap("Map Controls")
        // While HardDrop waits for a key, a keyboard BACK is not taken as a binding and leaves the
        // mapping screen instead.
        tap("HardDrop")
        pad(KeyEvent.KEYCODE_BACK, keyboard)
        assertFalse("a keyboard's back is no gamepad key; it leaves", shown("Reset to Defaults"))
        tap("Map Controls")
        tap("HardDrop")
        // Binding THUMBL shows its numeric key code on the screen.
        pad(KeyEvent.KEYCODE_BUTTON_THUMBL)
        assertTrue(shown("${KeyEvent.KEYCODE_BUTTON_THUMBL}"))
        tap("Pause")
        // Unbind leaves Pause showing "none", and Reset to Defaults brings its binding back.
        tap("Unbind")
        assertTrue(shown("none"))
        tap("Reset to Defaults")
        assertFalse(shown("none"))
        // HardDrop is bound to THUMBL again, then two B presses return through settings to the
        // start screen.
        tap("HardDrop")
        pad(KeyEvent.KEYCODE_BUTTON_THUMBL)
        pad(KeyEvent.KEYCODE_BUTTON_B)
        pad(KeyEvent.KEYCODE_BUTTON_B)
        tap("Start Game")
        pad(KeyEvent.KEYCODE_BUTTON_THUMBL)
        assertTrue("the bound key drops", engine.cubesDropped > 0)
        val x = falling.minOf { it.x }
        // Hat at 1 then back at 0 acts as one press to the right.
        hat(1f)
        hat(0f)
        assertEquals("the hat moves right", x + 1, falling.minOf { it.x })
        pad(KeyEvent.KEYCODE_BUTTON_B)
        assertTrue(engine.isPaused)
    }

    @Test
    fun gesturesMoveRotateDropAndTapPauses() {
        tap("Settings")
        tap(rule.onNodeWithTag("Gestures switch"))
        back()
        tap("Start Game")
        // In portrait the gestures count above and below the central band; this screen is 320 x 470 dp.
        val x = falling.minOf { it.x }
        // A one-finger swipe of 80 to the right, in the band above the well centre, moves the form
        // one column right.
        touch { down(Offset(100f, 40f)); moveTo(Offset(180f, 40f)); up() }
        assertEquals(x + 1, falling.minOf { it.x })
        // Two fingers swiping right together rotate the form, which the rotate sound confirms.
        touch { down(0, Offset(100f, 30f)); down(1, Offset(200f, 30f)); moveBy(0, Offset(80f, 0f)); moveBy(1, Offset(80f, 0f)); up(0); up(1) }
        assertTrue(played(R.raw.sfx_rotate))
        // A double tap hard-drops the form.
        touch { doubleClick(Offset(160f, 40f)) }
        assertTrue(engine.cubesDropped > 0)
        // A single tap pauses; the 500 ms wait comes before the pause is checked.
        touch { click(Offset(160f, 40f)) }
        rule.mainClock.advanceTimeBy(500)
        assertTrue(engine.isPaused)
    }

    @Test
    @Config(qualifiers = "w600dp-h600dp")
    fun squareLayoutOverlaysTheControlsOnTheWell() {
        tap("Start Game")
        // In a 600 dp square, the d-pad sits left of the middle and the rotation cluster right of
        // it, both in the lower part, with the score panel at the top.
        val (dpad, cluster) = bounds("◀") to bounds("X+")
        assertTrue(dpad.right < 300f && cluster.left > 300f && dpad.top > 300f && cluster.top > 200f)
        assertTrue(bounds("SCORE").bottom < 100f)
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    fun landscapeLayoutPutsTheControlsBesideTheWell() {
        tap("Start Game")
        // In 800 by 400 landscape, the score and d-pad sit left of the well and level, cubes and
        // the cluster to its right.
        assertTrue(bounds("SCORE").right < 200f && bounds("LEVEL").left > 600f && bounds("CUBES").left > 600f)
        assertTrue(bounds("◀").right < 200f && bounds("X+").left > 600f)
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    fun portraitLayoutPutsTheControlsBelowTheWellLeftHanded() {
        tap("Settings")
        tap(rule.onNodeWithTag("Left-handed switch"))
        back()
        tap("Start Game")
        // In 400 by 800 portrait, the stats sit in the top 200 dp and the controls below the well.
        assertTrue(bounds("SCORE").bottom < 200f && bounds("CUBES").bottom < 200f)
        val (dpad, cluster) = bounds("◀") to bounds("X+")
        // Left-handed mode puts the d-pad to the right of the rotation cluster.
        assertTrue(dpad.top > 600f && cluster.top > 500f && dpad.left > cluster.right)
    }
}
