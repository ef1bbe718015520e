package com.rm.blokhead

import android.view.InputDevice
import android.view.KeyEvent
import com.rm.blokhead.ui.GamepadFocusVisibility

class GamepadInputRouter {
    var gameplayHandler: ((KeyEvent) -> Boolean)? = null
    var captureHandler: ((Int) -> Unit)? = null
    var backHandler: (() -> Unit)? = null

    // Returns true when the event was consumed, null to let it pass through.
    fun handle(event: KeyEvent): Boolean? {
        if (event.action != KeyEvent.ACTION_DOWN || !isGamepadEvent(event)) return null
        GamepadFocusVisibility.markInputReceived()
        // While a capture handler is set, it takes every gamepad key press before gameplay or back
        // handling.
        captureHandler?.let {
            it(event.keyCode)
            return true
        }
        if (gameplayHandler?.invoke(event) == true) return true
        // Only B falls through to the back handler; other unhandled keys pass on.
        if (event.keyCode != KeyEvent.KEYCODE_BUTTON_B) return null
        backHandler?.let {
            it()
            return true
        }
        return null
    }

    companion object {
        private const val GAMEPAD_SOURCES = InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_DPAD or InputDevice.SOURCE_JOYSTICK

        fun isGamepadEvent(event: KeyEvent): Boolean {
            // Events without a device never count as gamepad input.
            val sources = event.device?.sources ?: return false
            return sources and GAMEPAD_SOURCES != 0
        }
    }
}
