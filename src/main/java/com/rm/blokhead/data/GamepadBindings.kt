/*
 * Holds the map from action to key code and keeps it in SharedPreferences. The repository reads
 * the stored codes once, when it is built, into a StateFlow. save writes every action and then
 * sets the flow, so collectors see the new bindings without waiting for the disk write.
 */
package com.rm.blokhead.data

import android.content.Context
import android.view.KeyEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The gamepad key code bound to each action; an action missing from [keyCodes] is unbound. B stays free for back. */
data class GamepadBindings(
    val keyCodes: Map<GamepadAction, Int> = mapOf(
        GamepadAction.MoveLeft to KeyEvent.KEYCODE_DPAD_LEFT,
        GamepadAction.MoveRight to KeyEvent.KEYCODE_DPAD_RIGHT,
        GamepadAction.MoveForward to KeyEvent.KEYCODE_DPAD_UP,
        GamepadAction.MoveBackward to KeyEvent.KEYCODE_DPAD_DOWN,
        GamepadAction.RotateXPositive to KeyEvent.KEYCODE_BUTTON_Y,
        GamepadAction.RotateXNegative to KeyEvent.KEYCODE_BUTTON_X,
        GamepadAction.RotateYPositive to KeyEvent.KEYCODE_BUTTON_R1,
        GamepadAction.RotateYNegative to KeyEvent.KEYCODE_BUTTON_L1,
        GamepadAction.RotateZPositive to KeyEvent.KEYCODE_BUTTON_R2,
        GamepadAction.RotateZNegative to KeyEvent.KEYCODE_BUTTON_L2,
        GamepadAction.HardDrop to KeyEvent.KEYCODE_BUTTON_A,
        GamepadAction.Pause to KeyEvent.KEYCODE_BUTTON_START,
    ),
)

/** Bindings kept in SharedPreferences, one key code an action (KEYCODE_UNKNOWN when unbound). */
class GamepadBindingsRepository(context: Context) {
    private val prefs = context.getSharedPreferences("gamepad_bindings", Context.MODE_PRIVATE)
    /**
     * With nothing stored at all, the defaults apply. Once anything is stored, each action reads
     * its own entry and KEYCODE_UNKNOWN drops it, so an action saved as unbound stays unbound
     * instead of going back to its default.
     */
    private val state = MutableStateFlow(
        if (prefs.all.isEmpty()) GamepadBindings()
        else GamepadBindings(
            GamepadAction.entries
                .associateWith { prefs.getInt(it.name, KeyEvent.KEYCODE_UNKNOWN) }
                .filterValues { it != KeyEvent.KEYCODE_UNKNOWN },
        ),
    )
    val bindings: Flow<GamepadBindings> = state

    suspend fun save(bindings: GamepadBindings) {
        val editor = prefs.edit()
        // Every action is written, an unbound one as KEYCODE_UNKNOWN, so the next load can tell an
        // unbound action from one never saved.
        GamepadAction.entries.forEach { editor.putInt(it.name, bindings.keyCodes[it] ?: KeyEvent.KEYCODE_UNKNOWN) }
        editor.apply()
        state.value = bindings
    }
}
