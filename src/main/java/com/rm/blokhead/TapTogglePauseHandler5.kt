/*
 * Listens for taps through Compose pointer input and calls the held pause toggle callback on each
 * one.
 */
package com.rm.blokhead

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapTogglePauseHandler5(
    private val onTogglePause: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Taps fire at once, since no double-tap handler is given.
        detectTapGestures(onTap = { onTogglePause() })
    }
}
