package com.rm.blokhead.ui

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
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
    var chosen by remember { mutableStateOf<GamepadAction?>(null) }
    // The capture runs later, so it reads the bindings current at the key press.
    val current by rememberUpdatedState(bindings)
    fun stopCapture() {
        chosen = null
        router.captureHandler = null
    }
    DisposableEffect(router) {
        onDispose { router.captureHandler = null }
    }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Map Controls",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineMedium,
            )
            chosen?.let { Text("Press a gamepad key for ${it.name}") }
            GamepadAction.entries.forEach { action ->
                val choose = {
                    chosen = action
                    router.captureHandler = { code ->
                        // A key drives one action only, so it leaves any other action it was bound to.
                        onSave(GamepadBindings(current.keyCodes.filterValues { it != code } + (action to code)))
                        stopCapture()
                    }
                }
                ChoiceButton(choose, Modifier.fillMaxWidth(), selected = action == chosen) {
                    Text(action.name, Modifier.weight(1f))
                    Text(bindings.keyCodes[action]?.let(KeyEvent::keyCodeToString) ?: "none")
                }
            }
            val unbind = {
                chosen?.let { onSave(GamepadBindings(current.keyCodes - it)) }
                stopCapture()
            }
            ChoiceButton(unbind, enabled = chosen != null, content = unbindLabel)
            ChoiceButton({ onSave(GamepadBindings()) }, content = resetToDefaultsLabel)
            ChoiceButton(onBack, content = gamepadBackLabel)
        }
    }
}
