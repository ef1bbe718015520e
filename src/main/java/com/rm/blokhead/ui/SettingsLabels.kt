/*
 * Supplies two fixed button texts as RowScope-receiver composable lambdas, each emitting one Text.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val mapControlsLabel: @Composable (RowScope.() -> Unit) = { Text("Map Controls") }

val settingsBackLabel: @Composable (RowScope.() -> Unit) = { Text("Back") }
