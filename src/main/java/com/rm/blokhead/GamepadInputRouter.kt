package com.rm.blokhead

import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import com.rm.blokhead.data.GamepadAction
import com.rm.blokhead.ui.GamepadFocusVisibility

class GamepadInputRouter {
    var gameplayHandler: ((Int) -> Boolean)? = null
    var actionHandler: ((GamepadAction?) -> Boolean)? = null
    var captureHandler: ((Int) -> Unit)? = null
    var backHandler: (() -> Unit)? = null
    private var hatAction: GamepadAction? = null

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
        if (gameplayHandler?.invoke(event.keyCode) == true) return true
        // Only B falls through to the back handler; other unhandled keys pass on.
        if (event.keyCode != KeyEvent.KEYCODE_BUTTON_B) return null
        backHandler?.let {
            it()
            return true
        }
        return null
    }

    // D-pad hat motion: the move the hat points to when it moves there, null when it returns to the centre.
    fun handleMotion(event: MotionEvent): Boolean? {
        if (!event.isFromSource(InputDevice.SOURCE_GAMEPAD) && !event.isFromSource(InputDevice.SOURCE_JOYSTICK)) return null
        val x = event.getAxisValue(MotionEvent.AXIS_HAT_X)
        val y = event.getAxisValue(MotionEvent.AXIS_HAT_Y)
        val action = when {
            x < -0.5f -> GamepadAction.MoveLeft
            x > 0.5f -> GamepadAction.MoveRight
            y < -0.5f -> GamepadAction.MoveForward
            y > 0.5f -> GamepadAction.MoveBackward
            else -> null
        }
        if (action == hatAction) return null
        hatAction = action
        GamepadFocusVisibility.markInputReceived()
        return if (actionHandler?.invoke(action) == true) true else null
    }

    companion object {
        private const val GAMEPAD_SOURCES = InputDevice.SOURCE_GAMEPAD or InputDevice.SOURCE_DPAD or InputDevice.SOURCE_JOYSTICK

        fun isGamepadEvent(event: KeyEvent): Boolean {
            // Events without a device never count as gamepad input. Only the device-type bits are
            // compared: the class bits are shared with keyboards.
            val sources = event.device?.sources ?: return false
            return sources and GAMEPAD_SOURCES and InputDevice.SOURCE_CLASS_MASK.inv() != 0
        }
    }
}
