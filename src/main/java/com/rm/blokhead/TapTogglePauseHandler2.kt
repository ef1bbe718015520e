/*
 * Wraps a pause toggle callback in a pointer input handler that calls it once for every tap
 * detected on the surface.
 */
package com.rm.blokhead

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapTogglePauseHandler2(private val onTogglePause: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { onTogglePause() })
}
