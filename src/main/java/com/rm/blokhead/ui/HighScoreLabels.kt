/*
 * Wraps the "Back" text in a composable lambda that can only be used in row-scoped slots.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val highScoreBackLabel: @Composable (RowScope.() -> Unit) = { Text("Back") }
