/*
 * Draws the well in Compose and drives its engine. A LaunchedEffect loop runs once per frame: it
 * applies the queued input actions in order, steps the engine by the frame time, then bumps a
 * frame counter that the Canvas reads so that it redraws. The drawing looks down into the well,
 * each layer a centred rectangle that shrinks toward the floor.
 */
package com.rm.blokhead.render

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.rm.blokhead.game.Cube
import com.rm.blokhead.game.GameEngine
import com.rm.blokhead.ui.theme.wellLineYellow
import kotlinx.coroutines.delay

val wellBackgroundColor = Color(0xFF0B1220)

/**
 * The engine gets this fixed time per loop, whatever the real delay was, so a slow frame slows the
 * game instead of skipping ahead.
 */
private const val FRAME_MS = 16L
// The floor is drawn at this fraction of the rim's size, so deeper layers look smaller.
private const val FLOOR_SCALE = 0.4f
/**
 * Settled cubes are coloured by layer, repeating every eight layers.
 */
private val layerColors = listOf(
    Color(0xFF26C6DA), Color(0xFF66BB6A), Color(0xFFFFA726), Color(0xFFAB47BC),
    Color(0xFFEF5350), Color(0xFF42A5F5), Color(0xFFD4E157), Color(0xFFEC407A),
)
private val fallingColor = Color(0xFFF5F5F5)

/**
 * One run's view of the well. Input arrives through [enqueue] and is applied to the engine in
 * order on the next frame, together with the time step, so the engine is only touched here.
 */
class GameSurface(val engine: GameEngine) {
    // ArrayDeque is not thread-safe, so enqueue must run on the thread that runs the frame loop.
    private val queue = ArrayDeque<(GameEngine) -> Unit>()
    // Snapshot state only so that writing it invalidates the Canvas draw.
    private var frame by mutableIntStateOf(0)

    fun enqueue(action: (GameEngine) -> Unit) {
        queue.addLast(action)
    }

    @Composable
    fun Content(modifier: Modifier) {
        // Keyed on the engine, so a new engine restarts the loop; the loop ends when Content
        // leaves the composition.
        LaunchedEffect(engine) {
            while (true) {
                delay(FRAME_MS)
                // The queue is drained until empty, so an action that enqueues another also sees
                // it applied in this frame.
                while (queue.isNotEmpty()) queue.removeFirst()(engine)
                engine.step(FRAME_MS)
                frame++
            }
        }
        Canvas(modifier) {
            frame // read so that each frame redraws
            drawWell()
        }
    }

    /** Looks down into the well: the rim, one outline per layer, settled cubes, then the falling form. */
    private fun DrawScope.drawWell() {
        // The rim takes 96% of the shorter side; a canvas of zero size draws nothing.
        val rim = minOf(size.width, size.height) * 0.96f
        if (rim <= 0f) return
        // The range includes wellHeight: that outline is the rim, drawn opaque, while the lower
        // outlines are faint.
        for (z in 0..engine.wellHeight) {
            val (topLeft, layer) = layerRect(rim, z)
            drawRect(wellLineYellow.copy(alpha = if (z == engine.wellHeight) 1f else 0.35f), topLeft, layer, style = Stroke(1f))
        }
        // Sorting by z paints lower layers first, so higher cubes, which are drawn larger, cover
        // them.
        engine.settledCubes.sortedBy { it.z }.forEach { drawCube(rim, it, layerColors[it.z % layerColors.size]) }
        engine.fallingCubes.sortedBy { it.z }.forEach { drawCube(rim, it, fallingColor.copy(alpha = 0.8f)) }
    }

    /** The top face of [cube], seen at the layer above it. */
    private fun DrawScope.drawCube(rim: Float, cube: Cube, color: Color) {
        // The top face of a cube in layer z lies on outline z + 1, so a floor cube is drawn on the
        // first outline above the floor.
        val (topLeft, layer) = layerRect(rim, cube.z + 1)
        val cell = Size(layer.width / engine.wellWidth, layer.height / engine.wellDepth)
        val at = topLeft + Offset(cube.x * cell.width, cube.y * cell.height)
        drawRect(color, at, cell)
        drawRect(wellBackgroundColor, at, cell, style = Stroke(1.5f))
    }

    private fun DrawScope.layerRect(rim: Float, z: Int): Pair<Offset, Size> {
        // The side grows linearly from FLOOR_SCALE of the rim at z = 0 to the full rim at z =
        // wellHeight. Example: with height 12 and a 100 px rim, z = 6 gives 100 × (0.4 + 0.6 × 6 /
        // 12) = 70 px.
        val side = rim * (FLOOR_SCALE + (1f - FLOOR_SCALE) * z / engine.wellHeight)
        // The other side is scaled by wellDepth / wellWidth, so a well that is not square keeps
        // square cells.
        val layer = Size(side, side * engine.wellDepth / engine.wellWidth)
        return center - Offset(layer.width / 2f, layer.height / 2f) to layer
    }
}
