/*
 * Provides fixed button texts as composable lambdas with a RowScope receiver, so each one renders
 * inside a row-scoped slot.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val resetToDefaultsLabel: @Composable (RowScope.() -> Unit) = { Text("Reset to Defaults") }

val gamepadBackLabel: @Composable (RowScope.() -> Unit) = { Text("Back") }

val unbindLabel: @Composable (RowScope.() -> Unit) = { Text("Unbind") }
