/*
 * Lets a tap on a pointer input surface toggle pause through a callback supplied at construction.
 */
package com.rm.blokhead

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapTogglePauseHandler4(
    private val onTogglePause: () -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Stays suspended while the pointer input is active.
        detectTapGestures(onTap = { onTogglePause() })
    }
}
