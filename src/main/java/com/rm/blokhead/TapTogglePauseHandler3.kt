/*
 * Forwards each tap on a pointer input surface to the stored pause toggle callback while the
 * pointer input coroutine runs.
 */
package com.rm.blokhead

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapTogglePauseHandler3(private val onTogglePause: () -> Unit) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTapGestures(onTap = { onTogglePause() })
}
