/*
 * Marks the button pressed and fires onClick on press, not on release.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

suspend fun roundButtonPress(
    scope: PressGestureScope,
    offset: Offset,
    onClick: () -> Unit,
    pressed: MutableState<Boolean>,
) {
    pressed.value = true
    onClick()
    // finally clears pressed even when awaitRelease throws because the gesture was cancelled.
    try {
        scope.awaitRelease()
    } finally {
        pressed.value = false
    }
}
