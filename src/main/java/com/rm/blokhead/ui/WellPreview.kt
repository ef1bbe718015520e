package com.rm.blokhead.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.rm.blokhead.ui.theme.wellLineYellow
import kotlin.math.min

/** Z levels of the rings drawn in the preview: every layer whose index is a multiple of the smallest divisor of [height] in 2..5 (1 if none). */
internal fun previewZRings(height: Int): List<Float> {
    // This returns only the floor level, which the wall ring loops skip.
    if (height <= 0) return listOf(0f)
    val step = (2..5).firstOrNull { height % it == 0 } ?: 1
    // The step always divides height, so the last ring is the top rim. Height 9 gives rings 0, 3,
    // 6, 9.
    return (0..height step step).map { it.toFloat() }
}

/**
 * Small isometric well wireframe: `x` runs to the lower right, `y` to the lower left, `z` rises; the origin is the
 * floor corner drawn topmost. Square floor; [wellHeight] is mapped to a compact draw height.
 */
@Composable
fun WellPreview(
    wellSize: Int,
    wellHeight: Int,
    modifier: Modifier = Modifier,
    cubes: List<PreviewCube> = emptyList(),
    /** Alpha of the grid lines only; the cubes are drawn unaffected. */
    lineAlpha: Float = 1f,
) {
    // Keeping n at least 1 means the tile size never divides by zero.
    val n = wellSize.coerceAtLeast(1)
    val hd = previewDrawHeight(wellHeight)
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        if (w <= 0f || h <= 0f) return@Canvas
        val pad = min(w, h) * 0.06f
        val availW = (w - 2 * pad).coerceAtLeast(1f)
        val availH = (h - 2 * pad).coerceAtLeast(1f)
        // Fit the visible bounding box (a B×B footprint at iso-width B, with vertical extent B + H): width B·tile, height (B + H)·tile/2.
        val nf = n.toFloat()
        // The first term fits the width n·tileW and the second the height (n + hd)·tileW/2, and
        // the smaller one wins. For n = 10, hd = 8 and an available area of 300×200, min(30, 22.2)
        // gives 22.2.
        val tileW = minOf(availW / nf, 2f * availH / (nf + hd))
        val tileH = tileW / 2f
        val originX = w / 2f
        // The box runs from originY − hd·tileH (top of the far corner) to originY + n·tileH (near
        // floor corner). Its middle therefore lies (n − hd)·tileW/4 below originY, and subtracting
        // that puts the middle at h/2.
        val originY = h / 2f - (nf - hd) * tileW / 4f // center the box vertically too
        fun iso(x: Float, y: Float, z: Float) =
            isoOffset(originX, tileW, originY, tileH, x, y, z)
        val grid = wellLineYellow.copy(alpha = lineAlpha)

        val sw = 1.2.dp.toPx()
        val hdf = hd.toFloat()

        val zRings = previewZRings(hd)

        // 1. floor grid (square lattice)
        for (i in 0..n) wellLine(grid, sw, i.toFloat(), 0f, 0f, i.toFloat(), nf, 0f, originX, tileW, originY, tileH)
        for (i in 0..n) wellLine(grid, sw, 0f, i.toFloat(), 0f, nf, i.toFloat(), 0f, originX, tileW, originY, tileH)
        // 2. verticals and z-rings on the walls y = 0 and y = n
        listOf(0, n).forEach { edge ->
            val e = edge.toFloat()
            for (i in 0..n) wellLine(grid, sw, i.toFloat(), e, 0f, i.toFloat(), e, hdf, originX, tileW, originY, tileH)
            zRings.forEach { z ->
                if (z == 0f) return@forEach
                wellLine(grid, sw, 0f, e, z, nf, e, z, originX, tileW, originY, tileH)
            }
        }
        // 3. inner verticals and z-rings on the walls x = 0 and x = n (corner verticals were drawn in step 2)
        listOf(0, n).forEach { edge ->
            val e = edge.toFloat()
            for (i in 1 until n) wellLine(grid, sw, e, i.toFloat(), 0f, e, i.toFloat(), hdf, originX, tileW, originY, tileH)
            zRings.forEach { z ->
                if (z == 0f) return@forEach
                wellLine(grid, sw, e, 0f, z, e, nf, z, originX, tileW, originY, tileH)
            }
        }
        // 4. cubes, back to front: sorted by x + y, then by z
        val swCube = 1.4.dp.toPx()
        // Cubes with a smaller x + y lie further back and are painted first so that nearer cubes
        // cover them. Within equal x + y, lower cubes go first. sortedWith leaves the caller's
        // list order untouched.
        cubes.sortedWith(compareBy({ it.x + it.y }, { it.z }))
            .forEach { cube -> drawPreviewCube(cube, swCube) { x, y, z -> iso(x, y, z) } }
    }
}

private fun DrawScope.wellLine(
    color: Color, strokeWidth: Float, x1: Float, y1: Float, z1: Float, x2: Float, y2: Float, z2: Float,
    originX: Float, tileW: Float, originY: Float, tileH: Float,
) {
    drawLine(
        color,
        isoOffset(originX, tileW, originY, tileH, x1, y1, z1),
        isoOffset(originX, tileW, originY, tileH, x2, y2, z2),
        strokeWidth,
        StrokeCap.Round,
    )
}

private fun DrawScope.drawPreviewCube(
    cube: PreviewCube,
    strokeWidth: Float,
    iso: (Float, Float, Float) -> Offset,
) {
    val x = cube.x.toFloat()
    val y = cube.y.toFloat()
    val z = cube.z.toFloat()
    val top = arrayOf(
        iso(x, y, z + 1f),
        iso(x + 1f, y, z + 1f),
        iso(x + 1f, y + 1f, z + 1f),
        iso(x, y + 1f, z + 1f),
    )
    // Only the y + 1, x + 1 and z + 1 faces face the viewer in this projection, so the other three
    // are never drawn.
    val left = arrayOf(
        iso(x, y + 1f, z),
        iso(x + 1f, y + 1f, z),
        iso(x + 1f, y + 1f, z + 1f),
        iso(x, y + 1f, z + 1f),
    )
    val right = arrayOf(
        iso(x + 1f, y, z),
        iso(x + 1f, y + 1f, z),
        iso(x + 1f, y + 1f, z + 1f),
        iso(x + 1f, y, z + 1f),
    )
    val outline = Color(0xFF0B1220)
    drawFace(left, cube.left, outline, strokeWidth)
    drawFace(right, cube.right, outline, strokeWidth)
    // The top goes last so its outline lies over the edges it shares with the sides.
    drawFace(top, cube.top, outline, strokeWidth)
}

private fun DrawScope.drawFace(
    corners: Array<Offset>,
    fill: Color,
    stroke: Color,
    strokeWidth: Float,
) {
    val face = Path().apply {
        moveTo(corners[0].x, corners[0].y)
        for (i in 1 until corners.size) lineTo(corners[i].x, corners[i].y)
        close()
    }
    // The fill goes before the stroke so it doesn't cover the outline.
    drawPath(face, fill)
    drawPath(face, stroke, style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round))
}

/**
 * Isometric projection: `x` toward the lower right, `y` toward the lower left, `z` up, with (0, 0, 0) at
 * ([originX], [originY]).
 */
private fun isoOffset(
    originX: Float, tileW: Float, originY: Float, tileH: Float,
    x: Float, y: Float, z: Float,
): Offset = Offset(
    originX + (x - y) * tileW / 2f,
    originY + (x + y) * tileH / 2f - z * tileH,
)

/**
 * Draw height for a well [wellHeight] rows tall: the height is clamped to 10..24 and mapped linearly, with integer
 * division, onto 6..12.
 */
internal fun previewDrawHeight(wellHeight: Int): Int {
    val clamped = wellHeight.coerceIn(10, 24)
    // 17 rows gives 6 + 42 / 14 = 9, and 12 rows gives 6 + 12 / 14 = 6.
    return 6 + (6 * (clamped - 10)) / 14
}
