/*
 * Supplies a pointer input handler whose coroutine runs tap detection and sends each tap to a
 * callback the caller owns.
 */
package com.rm.blokhead

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * PointerInputEventHandler 람다의 본문 — 표면 탭으로 일시정지·재개를 토글한다.
 */
private class TapTogglePauseHandler(
    private val onTogglePause: () -> Unit,
) : PointerInputEventHandler {
    /**
     * No double-tap handler is given, so each tap calls the callback without waiting for a second
     * tap.
     */
    override suspend fun PointerInputScope.invoke() =
        detectTapGestures(onTap = { onTogglePause() })
}
