package com.rm.blokhead.game

import com.rm.blokhead.data.GamepadAction

/** The action bound to [keyCode] in [keyCodes], or null when no action uses that key. */
fun resolveGamepadAction(keyCode: Int, keyCodes: Map<GamepadAction, Int>): GamepadAction? =
    keyCodes.entries.firstOrNull { it.value == keyCode }?.key
