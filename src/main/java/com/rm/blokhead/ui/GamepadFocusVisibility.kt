/*
 * Holds one app-wide snapshot flag that only ever changes from false to true, recomposing its
 * readers.
 */
package com.rm.blokhead.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GamepadFocusVisibility {
    var hasReceivedInput: Boolean by mutableStateOf(false)
        private set

    fun markInputReceived() {
        hasReceivedInput = true
    }
}
