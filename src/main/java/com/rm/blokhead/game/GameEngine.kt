/*
 * Runs one game in a 3D block well. A form drops from the top and moves or turns only where every
 * cube is free. It locks when gravity or a hard drop cannot lower it. Locking adds its cubes to
 * the settled set, removes full layers, scores, and spawns the next form, which ends the game if
 * it does not fit. Every change of position goes through place, which rejects any cube outside the
 * well or on a settled cube, and moves and time do nothing while paused or over.
 */
package com.rm.blokhead.game

import kotlin.math.abs

/** A unit cube of the well: x across (0 until width), y front to back (0 until depth, 0 = the far wall), z up from the floor (0 = bottom layer). */
data class Cube(val x: Int, val y: Int, val z: Int)

/**
 * The rules of one run: a form falls into the well, locks when it lands, and full layers are
 * removed. Driven from a single thread through [step] and the move calls.
 */
class GameEngine(
    private val forms: List<List<Cube>>,
    private val startingDifficulty: Int,
    val wellWidth: Int,
    val wellDepth: Int,
    val wellHeight: Int,
) {
    var score = 0
        private set
    var level = startingDifficulty
        private set
    var cubesDropped = 0
        private set
    /**
     * The total of layers cleared this run; the level rises by one for every four of these.
     */
    var levelsDescended = 0
        private set
    var isGameOver = false
        private set

    // Not a public var isPaused: its setter setPaused would clash with the function on the JVM.
    private var paused = false
    val isPaused: Boolean get() = paused

    /**
     * A hash set makes the membership test in free fast, and the linked order gives settledCubes a
     * stable order.
     */
    private val settled = LinkedHashSet<Cube>()
    /**
     * Empty after a game over, because spawn either places a form or clears it.
     */
    private var falling = emptyList<Cube>()
    /**
     * Time carried toward the next gravity step; spawn resets it, so each new form gets a full
     * interval.
     */
    private var elapsed = 0L

    val settledCubes: List<Cube> get() = settled.toList()
    val fallingCubes: List<Cube> get() = falling

    /** Time between two gravity steps: 1000 ms at level 1, 100 ms less each level, 100 ms at least. */
    private val gravityMs: Long get() = (1100L - 100L * level).coerceIn(100L, 1000L)

    /**
     * The init block must stay below the fields, because restart uses them and Kotlin runs
     * initializers in source order.
     */
    init {
        require(forms.isNotEmpty()) { "no forms" }
        restart()
    }

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun moveLeft() {
        shift(-1, 0, 0)
    }

    fun moveRight() {
        shift(1, 0, 0)
    }

    fun moveForward() {
        shift(0, -1, 0)
    }

    fun moveBackward() {
        shift(0, 1, 0)
    }

    /**
     * Turns the form a quarter turn about [axis] (0 = X, 1 = Y, 2 = Z), the way the sign of
     * [direction] says, around its most central cube (the least total distance to the others),
     * which stays in place. A turn keeps the distances, so the same cube stays the pivot.
     */
    fun rotate(axis: Int, direction: Int) {
        if (!active) return
        // On a tie for the most central cube, minBy takes the first one in form order.
        val p = falling.minBy { c -> falling.sumOf { abs(it.x - c.x) + abs(it.y - c.y) + abs(it.z - c.z) } }
        val d = if (direction < 0) -1 else 1
        // A turn that would leave the well or hit a settled cube is dropped whole, with no shift
        // to a nearby spot.
        place(
            falling.map { c ->
                val x = c.x - p.x
                val y = c.y - p.y
                val z = c.z - p.z
                // Example: about Z with direction +1, the relative offset (1, 0, 0) becomes (0, 1,
                // 0); about X with direction +1, the offset (0, 1, 0) becomes (0, 0, 1).
                when (axis) {
                    0 -> Cube(p.x + x, p.y - d * z, p.z + d * y)
                    1 -> Cube(p.x + d * z, p.y + y, p.z - d * x)
                    else -> Cube(p.x - d * y, p.y + d * x, p.z + z)
                }
            },
        )
    }

    fun hardDrop() {
        if (!active) return
        // The form drops one layer at a time until the next one is blocked, then locks in the same
        // call, so no gravity step comes between landing and locking.
        while (shift(0, 0, -1)) Unit
        lock()
    }

    /** Advances time by [elapsedMs]; the form falls one layer per gravity interval. */
    fun step(elapsedMs: Long) {
        if (!active) return
        elapsed += elapsedMs
        // active is checked again on each pass, so the loop stops when lock's spawn ends the game.
        // A large elapsedMs can drop the form several layers in one call, and gravityMs is read
        // again after a lock that changes the level.
        while (active && elapsed >= gravityMs) {
            elapsed -= gravityMs
            // A blocked fall locks at once; nothing waits after landing.
            if (!shift(0, 0, -1)) lock()
        }
    }

    /**
     * The forms, well size and starting difficulty stay; everything else goes back to its start
     * value and a new form spawns.
     */
    fun restart() {
        settled.clear()
        score = 0
        level = startingDifficulty
        cubesDropped = 0
        levelsDescended = 0
        paused = false
        isGameOver = false
        spawn()
    }

    private val active get() = !paused && !isGameOver

    /**
     * This is the only bounds and collision check; every placement goes through it.
     */
    private fun free(c: Cube) =
        c.x in 0 until wellWidth && c.y in 0 until wellDepth && c.z in 0 until wellHeight && c !in settled

    /** Makes [cubes] the falling form if they all fit; true when they did. */
    private fun place(cubes: List<Cube>): Boolean {
        if (!cubes.all(::free)) return false
        falling = cubes
        return true
    }

    private fun shift(dx: Int, dy: Int, dz: Int): Boolean =
        active && place(falling.map { Cube(it.x + dx, it.y + dy, it.z + dz) })

    private fun lock() {
        settled += falling
        cubesDropped += falling.size
        // Each cube scores the current level, so a four-cube form at level 2 adds 8.
        score += falling.size * level
        // A layer is full when it holds width × depth cubes; in a 5 × 5 well that means 25 cubes
        // at that z.
        val full = (0 until wellHeight).filter { z -> settled.count { it.z == z } == wellWidth * wellDepth }
        if (full.isNotEmpty()) {
            // Each kept cube drops by the number of cleared layers below it. Example: with full =
            // [1, 3], a cube at z = 4 moves to z = 2 and a cube at z = 2 moves to z = 1.
            val kept = settled.filter { it.z !in full }.map { c -> c.copy(z = c.z - full.count { it < c.z }) }
            settled.clear()
            settled += kept
            levelsDescended += full.size
            // 100 for one layer, 400 for two, 900 for three: several at once pay more per layer.
            score += 100 * full.size * full.size * level
            // The level is worked out again from the total: starting at 1, eight cleared layers
            // give 1 + 8 / 4 = 3. It changes only when layers clear.
            level = startingDifficulty + levelsDescended / 4
        }
        spawn()
    }

    /** Puts a random form at the top, centred in x and y; game over when it does not fit. */
    private fun spawn() {
        elapsed = 0
        val form = forms.random()
        // Integer halving centres the form, leaning toward 0 when the spare room is odd. Example:
        // a form 2 wide in a well 5 wide gets dx = (5 - 1 - 1) / 2 = 1, so it fills x = 1 and 2. A
        // form wider than the well gets a negative offset, so place fails and the game ends.
        val dx = (wellWidth - 1 - form.maxOf { it.x }) / 2
        val dy = (wellDepth - 1 - form.maxOf { it.y }) / 2
        // Raises the form so its top cube sits in the highest layer, wellHeight - 1.
        val dz = wellHeight - 1 - form.maxOf { it.z }
        val cubes = form.map { Cube(it.x + dx, it.y + dy, it.z + dz) }
        if (!place(cubes)) {
            isGameOver = true
            falling = emptyList()
        }
    }
}
