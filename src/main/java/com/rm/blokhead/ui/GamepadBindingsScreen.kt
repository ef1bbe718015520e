/*
 * Lets the player rebind gamepad keys. Choosing an action gives the router a capture handler, and
 * the next key code passed to it becomes that action's binding. Every change builds a whole new
 * GamepadBindings and goes through onSave. The rows show the bindings passed in, so a change
 * appears only once the caller passes the saved value back.
 */
package com.rm.blokhead.ui

import android.view.KeyEvent
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.rm.blokhead.GamepadInputRouter
import com.rm.blokhead.data.GamepadAction
import com.rm.blokhead.data.GamepadBindings

/**
 * One row per [GamepadAction]; choosing a row makes [router] capture the next gamepad key press
 * as that action's binding.
 */
@Composable
fun GamepadBindingsScreen(
    router: GamepadInputRouter,
    bindings: GamepadBindings,
    onSave: (GamepadBindings) -> Unit,
    onBack: () -> Unit,
) {
    // The action waiting for a key press, or null when none is.
    var chosen by remember { mutableStateOf<GamepadAction?>(null) }
    // The capture runs later, so it reads the bindings current at the key press.
    val current by rememberUpdatedState(bindings)
    fun stopCapture() {
        chosen = null
        router.captureHandler = null
    }
    // Clears any pending capture when the screen leaves the composition, so a later key press is
    // not taken as a binding.
    DisposableEffect(router) {
        onDispose { router.captureHandler = null }
    }
    ScreenColumn("Map Controls") {
        chosen?.let { Text("Press a gamepad key for ${it.name}") }
        // Choosing another row replaces the capture handler, so only the last chosen action takes
        // the next key. Example: capturing BUTTON_A for Pause removes it from HardDrop, which is
        // then unbound.
        GamepadAction.entries.forEach { action ->
            val choose = {
                chosen = action
                router.captureHandler = { code ->
                    // A key drives one action only, so it leaves any other action it was bound to.
                    onSave(GamepadBindings(current.keyCodes.filterValues { it != code } + (action to code)))
                    stopCapture()
                }
            }
            AppButton(choose, Modifier.fillMaxWidth(), main = action == chosen) {
                Text(action.name, Modifier.weight(1f))
                // keyCodeToString names the code, such as KEYCODE_BUTTON_A; an unbound action
                // shows "none".
                Text(bindings.keyCodes[action]?.let(KeyEvent::keyCodeToString) ?: "none")
            }
        }
        // Removes the chosen action's key and ends the capture; the button is disabled while no
        // action is chosen.
        val unbind = {
            chosen?.let { onSave(GamepadBindings(current.keyCodes - it)) }
            stopCapture()
        }
        AppButton(unbind, enabled = chosen != null, content = unbindLabel)
        // Saves the default map without ending a capture in progress.
        AppButton({ onSave(GamepadBindings()) }, content = resetToDefaultsLabel)
        AppButton(onBack, content = gamepadBackLabel)
    }
}
