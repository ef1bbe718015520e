/*
 * Makes a composable focusable and runs onClick when the gamepad A button goes down. While it is
 * focused, it draws a 2dp border in the theme's primary colour, but only after
 * GamepadFocusVisibility reports input. Focus events flow from the remembered interaction source
 * into isFocused, which recomposes the border choice.
 */
package com.rm.blokhead.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

/**
 * Marks composables that should receive a custom focus ring on gamepad navigation.
 */
fun Modifier.gamepadFocusable(
    shape: Shape? = null,
    onClick: () -> Unit,
): Modifier = composed {
    // remember keeps one source across recompositions, and composed gives each element its own.
    val focusInteractionSource = remember { MutableInteractionSource() }
    val isFocused by focusInteractionSource.collectIsFocusedAsState()
    this
        .focusable(interactionSource = focusInteractionSource)
        .then(
            if (isFocused && GamepadFocusVisibility.hasReceivedInput) {
                // A null shape falls back to ButtonDefaults.shape.
                Modifier.border(
                    BorderStroke(2.dp, MaterialTheme.colorScheme.primary),
                    shape ?: ButtonDefaults.shape,
                )
            } else {
                Modifier
            },
        )
        .onKeyEvent { keyEvent ->
            if (keyEvent.type == KeyEventType.KeyDown &&
                keyEvent.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_BUTTON_A
            ) {
                // Returning true consumes the A key-down; the matching key-up reaches the else
                // branch.
                onClick()
                true
            } else {
                // Other keys pass on unconsumed, so D-pad focus movement still works.
                false
            }
        }
}
