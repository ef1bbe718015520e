/*
 * Holds the fixed "Back" text as a composable lambda for row-scoped content slots.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val aboutBackLabel: @Composable (RowScope.() -> Unit) = { Text("Back") }
