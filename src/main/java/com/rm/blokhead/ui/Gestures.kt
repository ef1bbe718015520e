/*
 * Turns pointer events on the well into game commands, handling each gesture in its own
 * awaitEachGesture pass. One finger is measured against an anchor that moves with each cell-sized
 * step. Two fingers track their centre for X and Y turns and the angle between them for Z turns. A
 * gesture that did none of this and stayed short and still counts as a tap. lastTapUp and
 * pendingTap live outside the per-gesture block, so a second tap within the double-tap window
 * cancels the first tap's delayed onTap and hard-drops instead.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2

/**
 * A quarter turn in radians; each quarter turn of accumulated twist fires one Z rotation.
 */
private const val TWIST_STEP_RADIANS = (PI / 2).toFloat()

/**
 * Well gestures: a one-finger drag moves one step per [cellSize] (D-pad convention), a two-finger
 * drag rotates about X (vertical) or Y (horizontal), a two-finger quarter twist rotates about Z,
 * a double tap hard-drops and a single tap calls [onTap] once the double-tap window has passed.
 * Only gestures whose first finger lands where [wellTouchEnabled] holds are handled (and consumed).
 */
fun Modifier.gestureControls(
    onMoveCardinal: (Int, Int) -> Unit,
    onRotate: (Int, Int) -> Unit,
    onHardDrop: () -> Unit,
    cellSize: Dp,
    wellTouchEnabled: (Offset) -> Boolean = { true },
    onTap: (() -> Unit)? = null,
): Modifier = pointerInput(cellSize, onMoveCardinal, onRotate, onHardDrop, wellTouchEnabled, onTap) {
    // One cell in pixels, the distance a drag must cover for each step.
    val cell = cellSize.toPx()
    // Release time of a tap that may still become the first half of a double tap.
    var lastTapUp: Long? = null
    var pendingTap: Job? = null
    // coroutineScope lets launch run the delayed single tap alongside gesture handling, and
    // cancels that tap when the handler restarts.
    coroutineScope {
        awaitEachGesture {
            val down = awaitFirstDown()
            // A gesture that starts outside the enabled region is skipped whole, with none of its
            // events consumed.
            if (!wellTouchEnabled(down.position)) return@awaitEachGesture
            var anchor = down.position
            var pair: Pair<PointerId, PointerId>? = null
            var lastSpan = Offset.Zero
            var twist = 0f
            var stepped = false
            var release = down
            while (true) {
                val event = awaitPointerEvent()
                // Every change is consumed, so other pointer handlers below do not also act on the
                // gesture.
                event.changes.forEach { it.consume() }
                val pressed = event.changes.filter { it.pressed }
                // The gesture ends once no finger is pressed; the first change in that event gives
                // the release point used for the tap test.
                if (pressed.isEmpty()) {
                    release = event.changes.first()
                    break
                }
                if (pressed.size >= 2) {
                    // Only the first two pressed fingers count; a third one is ignored.
                    val (a, b) = pressed
                    val centre = (a.position + b.position) / 2f
                    val span = b.position - a.position
                    if (pair != a.id to b.id) {
                        // A new finger pair: restart both measurements from here.
                        pair = a.id to b.id
                        anchor = centre
                        lastSpan = span
                        twist = 0f
                        continue
                    }
                    // Signed angle from the last span; screen y points down, so positive is clockwise.
                    twist += atan2(
                        lastSpan.x * span.y - lastSpan.y * span.x,
                        lastSpan.x * span.x + lastSpan.y * span.y,
                    )
                    lastSpan = span
                    // Example: a twist that adds up to 100° fires one clockwise Z turn,
                    // onRotate(2, 1), and keeps 10° toward the next.
                    if (abs(twist) >= TWIST_STEP_RADIANS) {
                        val sign = if (twist > 0) 1 else -1
                        onRotate(2, sign)
                        twist -= sign * TWIST_STEP_RADIANS
                        stepped = true
                    }
                    // A vertical drag turns about X and a horizontal one about Y.
                    cardinalStep(centre - anchor, cell)?.let { (axis, sign) ->
                        onRotate(1 - axis, sign)
                        // Moving the anchor to the centre makes each further cell of drag another
                        // turn. Example: a one-cell upward two-finger drag gives (1, 1), so
                        // onRotate(0, 1).
                        anchor = centre
                        stepped = true
                    }
                } else if (pair == null) {
                    // One finger, and no second one has joined this gesture yet.
                    val position = pressed[0].position
                    // After a second finger has joined, lifting back to one finger moves nothing
                    // for the rest of the gesture.
                    cardinalStep(position - anchor, cell)?.let { (axis, sign) ->
                        onMoveCardinal(axis, sign)
                        // The anchor jumps to the finger, so any distance past the cell is
                        // dropped: a drag of 1.5 cells gives one step and measures again from
                        // there.
                        anchor = position
                        stepped = true
                    }
                }
            }
            // A tap needs one finger throughout, no step fired, a release within touch slop of the
            // down point, and a press shorter than the long-press timeout.
            val isTap = pair == null && !stepped &&
                (release.position - down.position).getDistance() < viewConfiguration.touchSlop &&
                release.uptimeMillis - down.uptimeMillis < viewConfiguration.longPressTimeoutMillis
            val previousTapUp = lastTapUp
            // Any gesture that is not a tap clears the waiting first tap, so a tap, then a drag,
            // then a tap is never a double tap.
            lastTapUp = null
            if (!isTap) return@awaitEachGesture
            val window = viewConfiguration.doubleTapTimeoutMillis
            // The window runs from the first tap's release to the second tap's down.
            if (previousTapUp != null && down.uptimeMillis - previousTapUp <= window) {
                // Cancelling the delayed single tap means a double tap only hard-drops; onTap is
                // not called for its first half.
                pendingTap?.cancel()
                onHardDrop()
            } else {
                // This tap may become the first half of a double tap; onTap runs only when the
                // window passes with no second tap.
                lastTapUp = release.uptimeMillis
                if (onTap != null) pendingTap = launch { delay(window); onTap() }
            }
        }
    }
}

// The D-pad's (axis, sign) for a drag of at least one cell: (0, ±1) horizontal, (1, ±1) vertical
// with up positive; null while shorter.
private fun cardinalStep(d: Offset, cell: Float): Pair<Int, Int>? = when {
    abs(d.x) < cell && abs(d.y) < cell -> null
    // Vertical wins only when strictly larger, so an exact diagonal counts as horizontal. Screen y
    // grows downward, so an upward drag gives +1. Example: the offset (10, -40) with a 30 px cell
    // gives (1, 1).
    abs(d.y) > abs(d.x) -> 1 to if (d.y < 0) 1 else -1
    else -> 0 to if (d.x > 0) 1 else -1
}
