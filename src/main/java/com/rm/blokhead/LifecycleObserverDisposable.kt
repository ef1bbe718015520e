/*
 * Ends a Compose disposable effect by detaching the observer from the owner's lifecycle, so it
 * gets no further lifecycle events.
 */
package com.rm.blokhead

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Disposable 블록의 본문. 등록했던 라이프사이클 옵저버를 제거한다.
 */
private class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Needs the same observer instance that was added; removing any other object leaves the added
     * one attached.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
