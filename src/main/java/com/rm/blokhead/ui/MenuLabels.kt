/*
 * Gives the menu entries fixed English texts as RowScope-receiver composables; each lambda emits a
 * single Text and takes no parameters.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val startGameLabel: @Composable (RowScope.() -> Unit) = { Text("Start Game") }

val highScoresLabel: @Composable (RowScope.() -> Unit) = { Text("High Scores") }

val settingsLabel: @Composable (RowScope.() -> Unit) = { Text("Settings") }

val aboutLabel: @Composable (RowScope.() -> Unit) = { Text("About") }
