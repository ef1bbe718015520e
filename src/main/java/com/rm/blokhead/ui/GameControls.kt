package com.rm.blokhead.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val CELL = 48.dp
private val GAP = 6.dp

/**
 * Touch controls: a move pad (with a hard-drop button in its centre and an optional ring of
 * diagonal moves) placed beside a rotation cluster.
 *
 * Each button dims briefly while pressed and emits a single discrete event through its callback.
 *
 * Left-handed mode swaps the sides: the rotation cluster goes on the left, the move pad on the right.
 */
@Composable
fun GameControls(
    onMoveCardinal: (axis: Int, sign: Int) -> Unit,
    onMoveDiagonal: (horizontalSign: Int, verticalSign: Int) -> Unit,
    onRotate: (axis: Int, direction: Int) -> Unit,
    onHardDrop: () -> Unit,
    diagonalsEnabled: Boolean = false,
    leftHanded: Boolean = false,
    opacity: Float = 1f,
    scale: Float = 1f,
    modifier: Modifier = Modifier,
) {
    // alpha only changes drawing, so the buttons still take touches even at opacity 0.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .alpha(opacity),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (leftHanded) {
            // Swap sides: cluster on the left, D-pad on the right.
            RotateCluster(onRotate, modifier = Modifier, scale = scale)
            // The children get a fresh Modifier; the caller's modifier applies only to this Row.
            MoveDPad(diagonalsEnabled, onMoveCardinal, onMoveDiagonal, onHardDrop, modifier = Modifier, scale = scale)
        } else {
            MoveDPad(diagonalsEnabled, onMoveCardinal, onMoveDiagonal, onHardDrop, modifier = Modifier, scale = scale)
            RotateCluster(onRotate, modifier = Modifier, scale = scale)
        }
    }
}

@Composable
fun MoveDPad(
    diagonalsEnabled: Boolean,
    onMoveCardinal: (axis: Int, sign: Int) -> Unit,
    onMoveDiagonal: (horizontalSign: Int, verticalSign: Int) -> Unit,
    onHardDrop: () -> Unit,
    modifier: Modifier = Modifier,
    scale: Float = 1f,
) {
    // With scale 1.5 the cell is 72dp and the gap 9dp, so each 3×3 block is 3·72 + 2·9 = 234dp
    // wide.
    val cell = CELL * scale
    val gap = GAP * scale
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Top row — diagonal / up / diagonal
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            // BlankCell keeps the grid at three columns, so the hard-drop button stays centred
            // when diagonals are off.
            if (diagonalsEnabled) {
                // For onMoveDiagonal, the first argument is the horizontal sign and the second the
                // vertical sign, so ↖ is (−1, +1).
                RoundButton("↖", cell) { onMoveDiagonal(-1, +1) }
            } else BlankCell(cell)
            // For onMoveCardinal, axis 1 is the vertical axis and axis 0 the horizontal one.
            // Up is (1, +1) and left is (0, −1).
            RoundButton("▲", cell) { onMoveCardinal(1, +1) }
            if (diagonalsEnabled) {
                RoundButton("↗", cell) { onMoveDiagonal(+1, +1) }
            } else BlankCell(cell)
        }
        // Middle row — left / hard drop / right
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            RoundButton("◀", cell) { onMoveCardinal(0, -1) }
            RoundButton(
                "⏬", cell,
                colors = ButtonDefaults.filledTonalButtonColors(
                    containerColor = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.55f),
                    contentColor = MaterialTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.85f),
                ),
                onClick = onHardDrop,
            )
            RoundButton("▶", cell) { onMoveCardinal(0, +1) }
        }
        // Bottom row — diagonal / down / diagonal
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            if (diagonalsEnabled) {
                RoundButton("↙", cell) { onMoveDiagonal(-1, -1) }
            } else BlankCell(cell)
            RoundButton("▼", cell) { onMoveCardinal(1, -1) }
            if (diagonalsEnabled) {
                RoundButton("↘", cell) { onMoveDiagonal(+1, -1) }
            } else BlankCell(cell)
        }
    }
}

/**
 * Six rotation buttons, a plus and a minus for each of the X, Y and Z axes. Each press emits
 * a single `onRotate(axis, direction)` event. Stateless.
 */
@Composable
fun RotateCluster(
    onRotate: (axis: Int, direction: Int) -> Unit,
    modifier: Modifier = Modifier,
    scale: Float = 1f,
) {
    val cell = CELL * scale
    val gap = GAP * scale
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(gap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            BlankCell(cell)
            // Axis indices are 0 = X, 1 = Y and 2 = Z. The blank cells keep a 3×3 grid like the
            // move pad's.
            RoundButton("X+", cell) { onRotate(/* axis X */ 0, +1) }
            RoundButton("Z+", cell) { onRotate(/* axis Z */ 2, +1) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            RoundButton("Y−", cell) { onRotate(/* axis Y */ 1, -1) }
            BlankCell(cell)
            RoundButton("Y+", cell) { onRotate(/* axis Y */ 1, +1) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
            RoundButton("Z−", cell) { onRotate(/* axis Z */ 2, -1) }
            RoundButton("X−", cell) { onRotate(/* axis X */ 0, -1) }
            BlankCell(cell)
        }
    }
}

@Composable
private fun RoundButton(
    label: String,
    size: Dp = CELL,
    colors: ButtonColors = ButtonDefaults.filledTonalButtonColors(),
    onClick: () -> Unit,
) {
    val pressed = remember { mutableStateOf(false) }
    Surface(
        modifier = Modifier
            .requiredSize(size)
            .pointerInput(onClick) {
                // The callback fires on press, not on release, so a tap acts at once.
                // tryAwaitRelease also returns when the gesture is cancelled, so the dim state
                // always resets. Keying pointerInput on onClick restarts the detector when a
                // different callback is passed; otherwise the old one would stay captured.
                detectTapGestures(
                    // Fires on press; the state only drives the dimming while held.
                    onPress = {
                        pressed.value = true
                        onClick()
                        tryAwaitRelease()
                        pressed.value = false
                    },
                )
            },
        shape = CircleShape,
        color = colors.containerColor,
        contentColor = colors.contentColor,
    ) {
        // This alpha is on the Box inside the Surface, so only the label dims while pressed, not
        // the circle behind it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(if (pressed.value) 0.7f else 1f),
            contentAlignment = Alignment.Center,
        ) {
            Text(label, style = MaterialTheme.typography.labelLarge)
        }
    }
}

@Composable
private fun BlankCell(size: Dp = CELL) {
    // requiredSize ignores parent constraints, so blanks and buttons keep their size even in a
    // narrow parent.
    Spacer(Modifier.requiredSize(size))
}
