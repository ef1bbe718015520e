/*
 * Exercises the game engine in tiny wells with one repeated form, so every position can be traced
 * by hand. engine() builds a run from that form, a start level and the well's width, depth and
 * height, and each form appears on the top layer. Each test calls moves, rotations, timed steps
 * and hard drops in order, then reads the falling and settled cubes, the counters and the pause
 * and game-over flags. The last two tests cover key-to-action lookup and how the form sets nest.
 */
package com.rm.blokhead.game

import com.rm.blokhead.data.BlockSet
import com.rm.blokhead.data.GamepadAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GameEngineTest {
    private val single = listOf(Cube(0, 0, 0))
    private val bar = listOf(Cube(0, 0, 0), Cube(1, 0, 0))

    /**
     * The arguments follow GameEngine's order: forms, start level, width, depth, height; with one
     * form, every spawn is the same.
     */
    private fun engine(form: List<Cube>, w: Int, d: Int, h: Int, start: Int = 1) =
        GameEngine(listOf(form), start, w, d, h)

    /** Turns a freshly spawned bar upright at x = 0 about its first cube, optionally moves it to x = 1, and drops it. */
    private fun GameEngine.dropUpright(left: Boolean) {
        // From the bar at (0,0,3),(1,0,3) this gives (0,0,3),(0,0,2), as the rotation test shows.
        rotate(1, 1)
        if (!left) moveRight()
        hardDrop()
    }

    @Test
    fun wallsAndSettledCubesBlockMoves() {
        val e = engine(single, 2, 2, 4)
        // The form appears on layer h - 1 = 3.
        assertEquals(listOf(Cube(0, 0, 3)), e.fallingCubes)
        e.moveLeft()
        // Left and forward are refused at x = 0 and y = 0, while right and backward reach x = 1
        // and y = 1 in the 2 by 2 well.
        e.moveForward()
        assertEquals(listOf(Cube(0, 0, 3)), e.fallingCubes)
        e.moveRight()
        e.moveRight()
        e.moveBackward()
        assertEquals(listOf(Cube(1, 1, 3)), e.fallingCubes)

        // In this 3-wide well the cube appears at x = 1 and lands there; the next one moves left,
        // falls to the floor, and is then blocked to its right by the first.
        val s = engine(single, 3, 1, 2)
        s.hardDrop()
        s.moveLeft()
        s.step(1000)
        assertEquals(listOf(Cube(0, 0, 0)), s.fallingCubes)
        s.moveRight()
        assertEquals(listOf(Cube(0, 0, 0)), s.fallingCubes)
    }

    @Test
    fun rotationRefusedWhenBlockedAndAllowedInOpenSpace() {
        val e = engine(bar, 2, 2, 4)
        assertEquals(listOf(Cube(0, 0, 3), Cube(1, 0, 3)), e.fallingCubes)
        // Axis 2 turns within the x-y plane, around the first cube.
        e.rotate(2, -1) // would leave through the far wall
        e.rotate(1, -1) // would rise above the top
        assertEquals(listOf(Cube(0, 0, 3), Cube(1, 0, 3)), e.fallingCubes)
        e.rotate(2, 1)
        assertEquals(listOf(Cube(0, 0, 3), Cube(0, 1, 3)), e.fallingCubes)
        e.rotate(2, -1)
        // Axis 1 turns within the x-z plane; +1 swings the second cube from +x to below the first.
        e.rotate(1, 1)
        assertEquals(listOf(Cube(0, 0, 3), Cube(0, 0, 2)), e.fallingCubes)

        val s = engine(bar, 2, 2, 2)
        s.rotate(2, 1)
        s.hardDrop()
        // The new bar appears at (0,0,1),(1,0,1) above the settled bar on (0,0,0),(0,1,0).
        s.rotate(1, 1) // would turn down into the settled bar
        assertEquals(listOf(Cube(0, 0, 1), Cube(1, 0, 1)), s.fallingCubes)
    }

    @Test
    fun gravityMovesTheFormAndLocksIt() {
        val e = engine(single, 2, 2, 3)
        // At level 1 a fall takes 1000 ms: 999 ms does nothing and 1 ms more completes it, so time
        // carries over between calls.
        e.step(999)
        assertEquals(listOf(Cube(0, 0, 2)), e.fallingCubes)
        e.step(1)
        assertEquals(listOf(Cube(0, 0, 1)), e.fallingCubes)
        // One step reaches the floor and the next locks the form, which counts one cube and one
        // point before a new form appears at z 2.
        e.step(1000)
        e.step(1000)
        assertEquals(listOf(Cube(0, 0, 0)), e.settledCubes)
        assertEquals(1, e.cubesDropped)
        assertEquals(1, e.score)
        assertEquals(listOf(Cube(0, 0, 2)), e.fallingCubes)

        val fast = engine(single, 2, 2, 3, start = 3)
        // 800 ms moves it exactly one layer, so at level 3 a fall takes more than 400 ms and at
        // most 800 ms.
        fast.step(800)
        assertEquals(listOf(Cube(0, 0, 1)), fast.fallingCubes)
    }

    @Test
    fun hardDropLocksAtTheBottomAtOnce() {
        val e = engine(single, 2, 2, 4)
        // Each hard drop locks at once without waiting for gravity, stacking on the cube before.
        e.hardDrop()
        e.hardDrop()
        assertEquals(listOf(Cube(0, 0, 0), Cube(0, 0, 1)), e.settledCubes)
        assertEquals(2, e.cubesDropped)
        assertEquals(listOf(Cube(0, 0, 3)), e.fallingCubes)
    }

    @Test
    fun fullLayersAreRemovedAndCubesAboveDescend() {
        // The 2 by 1 well: cubes at (0,0,0) and (0,0,1), then (1,0,0) completes layer 0, which is
        // removed, and the cube above descends to (0,0,0).
        val e = engine(single, 2, 1, 4)
        e.hardDrop()
        e.hardDrop()
        e.moveRight()
        e.hardDrop()
        assertEquals(listOf(Cube(0, 0, 0)), e.settledCubes)
        assertEquals(3, e.cubesDropped)
        assertEquals(1, e.levelsDescended)
        // One point per cube dropped plus 100 for the cleared layer.
        assertEquals(3 + 100, e.score)

        val b = engine(bar, 2, 1, 4)
        // Upright bars at x = 0 and x = 1 complete layers 0 and 1 together; both go, scoring 4
        // cubes plus 400, so two layers at once earn 400 rather than 200.
        b.dropUpright(left = true)
        b.dropUpright(left = false)
        assertTrue(b.settledCubes.isEmpty())
        assertEquals(2, b.levelsDescended)
        assertEquals(4 + 400, b.score)
        // The level stays 1 after two layers and becomes 2 after four, and the second pair still
        // scores the same 404.
        assertEquals(1, b.level)
        b.dropUpright(left = true)
        b.dropUpright(left = false)
        assertEquals(4, b.levelsDescended)
        assertEquals(8, b.cubesDropped)
        assertEquals(2 * (4 + 400), b.score)
        assertEquals(2, b.level)
    }

    @Test
    fun gameOverWhenTheSpawnIsBlocked() {
        // In 2 by 1 by 2 the first cube lands at z 0 and the second locks at z 1, where forms
        // appear, so the next spawn is blocked.
        val e = engine(single, 2, 1, 2)
        e.hardDrop()
        assertFalse(e.isGameOver)
        e.hardDrop()
        assertTrue(e.isGameOver)
        assertTrue(e.fallingCubes.isEmpty())
        // After game over, moves, drops and time change nothing: both counts stay at 2.
        e.moveRight()
        e.hardDrop()
        e.step(10_000)
        assertEquals(2, e.cubesDropped)
        assertEquals(2, e.settledCubes.size)
    }

    @Test
    fun pauseStopsTimeAndMoves() {
        val e = engine(bar, 2, 2, 4)
        val start = e.fallingCubes
        // While paused, 5000 ms of steps, a move, a turn and a hard drop all leave the form and
        // counters unchanged.
        e.setPaused(true)
        e.step(5000)
        e.moveBackward()
        e.rotate(2, -1)
        e.hardDrop()
        assertEquals(start, e.fallingCubes)
        assertEquals(0, e.cubesDropped)
        e.setPaused(false)
        // After unpausing, 1000 ms gives exactly one fall, so the paused time did not pile up.
        e.step(1000)
        assertEquals(listOf(Cube(0, 0, 2), Cube(1, 0, 2)), e.fallingCubes)
    }

    @Test
    fun restartStartsAFreshRun() {
        val e = engine(single, 2, 1, 2, start = 2)
        e.hardDrop()
        e.hardDrop()
        e.setPaused(true)
        e.restart()
        assertFalse(e.isGameOver)
        assertFalse(e.isPaused)
        // Restart keeps the start level of 2 and clears the score, counts and board, and a form
        // appears at the top of the 2-high well.
        assertEquals(listOf(0, 2, 0, 0), listOf(e.score, e.level, e.cubesDropped, e.levelsDescended))
        assertTrue(e.settledCubes.isEmpty())
        assertEquals(listOf(Cube(0, 0, 1)), e.fallingCubes)
    }

    @Test
    fun resolveGamepadActionFindsTheBoundAction() {
        // The map goes from action to key code; the lookup goes the other way and gives null for
        // an unbound code.
        val keys = mapOf(GamepadAction.HardDrop to 96, GamepadAction.Pause to 108)
        assertEquals(GamepadAction.Pause, resolveGamepadAction(108, keys))
        assertNull(resolveGamepadAction(97, keys))
    }

    @Test
    fun formSetsGrowAndHaveTheRightShapes() {
        val flat = FormCatalog.formsFor(BlockSet.Flat)
        val basic = FormCatalog.formsFor(BlockSet.Basic)
        val extended = FormCatalog.formsFor(BlockSet.Extended)
        // Each set contains the smaller one and adds forms: Flat inside Basic inside Extended.
        assertTrue(basic.containsAll(flat) && basic.size > flat.size)
        assertTrue(extended.containsAll(basic) && extended.size > basic.size)
        assertTrue(flat.all { f -> f.all { it.z == 0 } })
        // At least one basic form spans more than one value on every axis.
        assertTrue(basic.any { f -> f.map { it.x }.toSet().size > 1 && f.map { it.y }.toSet().size > 1 && f.map { it.z }.toSet().size > 1 })
        // Every form starts at 0 on each axis.
        assertTrue(extended.all { f -> f.minOf { it.x } == 0 && f.minOf { it.y } == 0 && f.minOf { it.z } == 0 })
    }
}
