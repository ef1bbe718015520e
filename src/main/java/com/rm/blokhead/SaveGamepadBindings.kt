/*
 * Suspends while the repository saves the bindings; any exception from save reaches the caller.
 */
package com.rm.blokhead

import com.rm.blokhead.data.GamepadBindings
import com.rm.blokhead.data.GamepadBindingsRepository

private suspend fun saveGamepadBindings(store: GamepadBindingsRepository, bindings: GamepadBindings) {
    store.save(bindings)
}
