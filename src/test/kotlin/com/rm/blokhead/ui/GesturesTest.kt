/*
 * Robolectric tests that drive the gestureControls modifier on a six-cell square box with injected
 * touches. Each callback appends to a list or bumps a counter on the test instance, and each test
 * asserts what those recorded after its gestures. Axis 0 is horizontal, 1 vertical and 2 the
 * screen normal. For moves and rotations alike, a rightward or upward drag, or a clockwise twist,
 * reports sign 1.
 */
package com.rm.blokhead.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * One grid cell. The box is six cells wide, so its center sits three cells from each edge.
 */
private val CELL = 50.dp

@RunWith(RobolectricTestRunner::class)
class GesturesTest {
    private val rule = createComposeRule()

    // The app manifest does not declare the rule's host activity, so it is registered first.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule { base, _ ->
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // Registration happens when the rule is applied, before any statement runs, so returning
        // base unchanged still puts it ahead of the activity launch inside the compose rule.
        base
    }.around(rule)

    /**
     * These start empty for every test, since JUnit builds a new instance per test method.
     */
    private val moves = mutableListOf<Pair<Int, Int>>()
    private val rotations = mutableListOf<Pair<Int, Int>>()
    private var drops = 0
    private var taps = 0
    /**
     * A getter, so the density is read from the rule at each use rather than at construction.
     */
    private val cell get() = with(rule.density) { CELL.toPx() }

    /**
     * The default enables touch everywhere. The last test narrows it.
     */
    private fun setUp(wellTouchEnabled: (Offset) -> Boolean = { true }) = rule.setContent {
        Box(
            Modifier.size(CELL * 6).testTag("well").gestureControls(
                onMoveCardinal = { axis, sign -> moves += axis to sign },
                onRotate = { axis, sign -> rotations += axis to sign },
                onHardDrop = { drops++ },
                cellSize = CELL,
                wellTouchEnabled = wellTouchEnabled,
                onTap = { taps++ },
            ),
        )
    }

    private fun touch(block: TouchInjectionScope.() -> Unit) = rule.onNodeWithTag("well").performTouchInput(block)

    /**
     * Both pointers are updated before a single move event, so the fingers travel together and
     * their separation stays fixed.
     */
    private fun TouchInjectionScope.moveBoth(delta: Offset) {
        updatePointerBy(0, delta); updatePointerBy(1, delta); move()
    }

    @Test
    fun oneFingerDragMovesOneStepPerCell() {
        setUp()
        // 0.8 cell stays below a step. The further 0.3 reaches 1.1 cells and steps once, while the
        // 0.1 cell vertical drift adds nothing.
        touch { down(center); moveBy(Offset(cell * 0.8f, 0f)) }
        assertEquals(emptyList<Pair<Int, Int>>(), moves)
        touch { moveBy(Offset(cell * 0.3f, cell * 0.1f)); up() }
        assertEquals(listOf(0 to 1), moves)
        // Up one cell, then left 2.2 cells in four moves: a step after each 1.1 cells.
        touch { down(center); moveBy(Offset(0f, -cell)); repeat(4) { moveBy(Offset(-cell * 0.55f, 0f)) }; up() }
        assertEquals(listOf(0 to 1, 1 to 1, 0 to -1, 0 to -1), moves)
        assertEquals(0, rotations.size + drops + taps)
    }

    @Test
    fun twoFingerDragRotatesAboutXOrYAndTwistAboutZ() {
        setUp()
        // 0.9 cell upward is too short. Adding 0.2 reaches 1.1 cells and rotates once about axis
        // 0, then 1.1 cells right rotates about axis 1.
        touch { down(0, center); down(1, center + Offset(cell, 0f)); moveBoth(Offset(0f, -cell * 0.9f)) }
        assertEquals(emptyList<Pair<Int, Int>>(), rotations)
        touch { moveBoth(Offset(0f, -cell * 0.2f)); moveBoth(Offset(cell * 1.1f, 0f)); up(0); up(1) }
        assertEquals(listOf(0 to 1, 1 to 1), rotations)
        // Fingers at both ends of a diameter turn 95° clockwise, then back (y points down).
        for (degrees in listOf(95.0, -95.0)) touch {
            down(0, center + Offset(cell, 0f)); down(1, center - Offset(cell, 0f))
            for (i in 1..10) {
                // Each of the ten steps turns the pair a further tenth of the angle, 9.5 degrees,
                // and keeps both fingers one cell from the center.
                val end = (degrees * i / 10 * PI / 180).let { Offset(cos(it).toFloat(), sin(it).toFloat()) * cell }
                updatePointerTo(0, center + end); updatePointerTo(1, center - end); move()
            }
            up(0); up(1)
        }
        assertEquals(listOf(0 to 1, 1 to 1, 2 to 1, 2 to -1), rotations)
        assertEquals(0, moves.size + drops + taps)
    }

    @Test
    fun doubleTapDropsAndSingleTapWaitsForTheWindow() {
        setUp()
        // The second tap comes 100 ms after the first, which is within the double-tap window, so
        // it gives one drop and no tap.
        touch { down(center); up(); advanceEventTime(100); down(center); up() }
        assertEquals(1 to 0, drops to taps)
        rule.mainClock.advanceTimeBy(1_000)
        // A lone tap is held back until the window passes, so the tap count rises only after the
        // clock advances again.
        touch { down(center); up() }
        assertEquals(0, taps)
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(1 to 1, drops to taps)
    }

    @Test
    fun touchStartingOutsideEnabledAreaIsIgnored() {
        setUp(wellTouchEnabled = { it.y < cell * 3 })
        // This point lies five cells down, below the three-cell limit.
        val low = Offset(cell * 3, cell * 5)
        touch { down(low); up(); advanceEventTime(100); down(low); up() }
        // The drag ends two cells down, inside the enabled area, yet counts nothing, because only
        // where the touch starts matters.
        touch { down(low); moveBy(Offset(cell * 2, -cell * 3)); up() }
        touch { down(0, low); down(1, low + Offset(cell, 0f)); moveBoth(Offset(0f, -cell * 2)); up(0); up(1) }
        // Advancing the clock lets any held-back single tap fire before the counts are checked.
        rule.mainClock.advanceTimeBy(1_000)
        assertEquals(listOf(0, 0, 0, 0), listOf(moves.size, rotations.size, drops, taps))
    }
}
