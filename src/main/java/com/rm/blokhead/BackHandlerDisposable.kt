package com.rm.blokhead

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.rm.blokhead.ui.AppScreen

/**
 * Disposable 블록의 본문. dispose 시점의 현재 화면이 게임 화면이 아니면 백 핸들러 등록을 해제한다.
 */
private class BackHandlerDisposable(
    private val router: GamepadInputRouter,
    private val screenState: MutableState<AppScreen>,
) : DisposableEffectResult {
    override fun dispose() {
        // Keeps the back handler registered if disposal happens while the game screen is current.
        if (screenState.value != AppScreen.GAME) router.backHandler = null
    }
}
