/*
 * Builds the start screen in a titled column: a 180 dp preview of the well drawn from the
 * configured size and height, an optional top-score line, four buttons that only call the caller's
 * handlers, and an optional footnote.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
    ScreenColumn("BlokHead") {
        WellPreview(wellSize, wellHeight, Modifier.size(180.dp))
        // A null top score hides the line rather than showing zero.
        if (topScore != null) Text("Top score: $topScore", style = MaterialTheme.typography.titleMedium)
        AppButton(onPlay, main = true, content = startGameLabel)
        AppButton(onHighScores, content = highScoresLabel)
        AppButton(onSettings, content = settingsLabel)
        AppButton(onAbout, content = aboutLabel)
        // A null, empty or blank footnote draws nothing.
        if (!footnote.isNullOrBlank()) Text(footnote, style = MaterialTheme.typography.bodySmall)
    }
}
