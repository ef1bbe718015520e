package com.rm.blokhead

import androidx.compose.runtime.DisposableEffectResult

/**
 * Disposable 블록의 본문. 게임플레이 핸들러와 백 핸들러 등록을 해제한다.
 */
private class GameplayHandlerDisposable(
    private val router: GamepadInputRouter,
) : DisposableEffectResult {
    override fun dispose() {
        // Clears both handlers on every disposal; BackHandlerDisposable keeps the back handler
        // while the game screen is current.
        router.gameplayHandler = null
        router.backHandler = null
    }
}
