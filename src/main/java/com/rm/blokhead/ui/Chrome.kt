package com.rm.blokhead.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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

/** A gamepad-focusable button: teal for the [main] action, ghost otherwise. Gamepad A does nothing while it is disabled. */
@Composable
fun AppButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    main: Boolean = false,
    content: @Composable RowScope.() -> Unit,
) {
    val focusable = modifier.gamepadFocusable(onClick = { if (enabled) onClick() })
    if (main) {
        Button(onClick = onClick, modifier = focusable, enabled = enabled, colors = tealButtonColors(), content = content)
    } else {
        OutlinedButton(
            onClick = onClick,
            modifier = focusable,
            enabled = enabled,
            colors = ghostButtonColors(),
            border = GhostBorder,
            content = content,
        )
    }
}

/** A full screen on the theme background: [title] over a centred column that scrolls when it is too tall. */
@Composable
fun ScreenColumn(title: String, content: @Composable ColumnScope.() -> Unit) {
    // The Surface passes its full size down as a minimum, which verticalScroll keeps, so the
    // column centres its content on tall screens and scrolls on short ones.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.headlineMedium)
            content()
        }
    }
}
