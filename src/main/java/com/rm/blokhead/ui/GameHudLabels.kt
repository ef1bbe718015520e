/*
 * Supplies fixed English texts as composable lambdas; the RowScope receiver limits most of them to
 * row-scoped content slots.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val menuLabel: @Composable (RowScope.() -> Unit) = { Text("Menu") }

val playAgainLabel: @Composable (RowScope.() -> Unit) = { Text("Play Again") }

val mainMenuLabel: @Composable (RowScope.() -> Unit) = { Text("Main Menu") }

/**
 * This one has no receiver, so it suits plain () -> Unit slots.
 */
val yourNameLabel: @Composable (() -> Unit) = { Text("Your name") }

val saveLabel: @Composable (RowScope.() -> Unit) = { Text("Save") }
