package com.rm.blokhead.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.rm.blokhead.ui.theme.axisStroke
import com.rm.blokhead.ui.theme.brandCyan80
import com.rm.blokhead.ui.theme.filledTeal
import com.rm.blokhead.ui.theme.onFilledTeal

/**
 * Created once as a top-level value, not on each recomposition; alpha 0.55 mutes the axis stroke
 * color.
 */
val GhostBorder: BorderStroke = BorderStroke(1.dp, axisStroke.copy(alpha = 0.55f))

/**
 * Composable because the Material button defaults read the current theme.
 */
@Composable
fun ghostButtonColors(): ButtonColors =
    ButtonDefaults.outlinedButtonColors(contentColor = brandCyan80)

@Composable
fun tealButtonColors(): ButtonColors =
    ButtonDefaults.buttonColors(containerColor = filledTeal, contentColor = onFilledTeal)
