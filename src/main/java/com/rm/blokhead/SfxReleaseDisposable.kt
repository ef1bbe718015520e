package com.rm.blokhead

import androidx.compose.runtime.DisposableEffectResult
import com.rm.blokhead.audio.Sfx

/**
 * Disposable 블록의 본문. 효과음 플레이어를 해제한다.
 */
private class SfxReleaseDisposable(private val sfx: Sfx) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        sfx.release()
    }
}
