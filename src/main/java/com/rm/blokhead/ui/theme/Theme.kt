/*
 * Defines the app's named colours and a dark Material colour scheme built from them, and applies
 * that scheme to content through one theme wrapper; the public colours can also be used directly
 * outside the scheme.
 */
package com.rm.blokhead.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val brandCyan80 = Color(0xFF80DEEA)
val axisStroke = Color(0xFF4DD0E1)
val filledTeal = Color(0xFF00897B)
val onFilledTeal = Color(0xFFFFFFFF)
val wellLineYellow = Color(0xFFFFD54F)

private val darkScheme = darkColorScheme(
    primary = brandCyan80,
    onPrimary = Color(0xFF00363D),
    secondary = filledTeal,
    onSecondary = onFilledTeal,
    tertiary = wellLineYellow,
    onTertiary = Color(0xFF3E2E00),
    background = Color(0xFF0B1220),
    onBackground = Color(0xFFE3E8F0),
    surface = Color(0xFF151E2E),
    onSurface = Color(0xFFE3E8F0),
)

/** The app's dark theme. */
@Composable
fun BlokHeadTheme(content: @Composable () -> Unit) {
    // Only the colour scheme is set, so typography and shapes keep the MaterialTheme defaults.
    MaterialTheme(colorScheme = darkScheme, content = content)
}
