package com.rm.blokhead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The start screen: title, a preview of the configured well, the top score and the main buttons. */
@Composable
fun MenuScreen(
    onPlay: () -> Unit,
    onHighScores: () -> Unit,
    onSettings: () -> Unit,
    onAbout: () -> Unit,
    topScore: Int?,
    wellSize: Int,
    wellHeight: Int,
    footnote: String?,
) {
    // The Surface passes its full size down as a minimum, which verticalScroll keeps, so the
    // column centres its content on tall screens and scrolls on short ones.
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("BlokHead", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.displaySmall)
            WellPreview(wellSize, wellHeight, Modifier.size(180.dp))
            if (topScore != null) Text("Top score: $topScore", style = MaterialTheme.typography.titleMedium)
            Button(
                onClick = onPlay,
                colors = tealButtonColors(),
                modifier = Modifier.gamepadFocusable(onClick = onPlay),
                content = startGameLabel,
            )
            GhostButton(onHighScores, highScoresLabel)
            GhostButton(onSettings, settingsLabel)
            GhostButton(onAbout, aboutLabel)
            if (!footnote.isNullOrBlank()) Text(footnote, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun GhostButton(onClick: () -> Unit, label: @Composable RowScope.() -> Unit) {
    OutlinedButton(
        onClick = onClick,
        colors = ghostButtonColors(),
        border = GhostBorder,
        modifier = Modifier.gamepadFocusable(onClick = onClick),
        content = label,
    )
}
