package com.rm.blokhead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rm.blokhead.data.HighScoreEntry

/** The saved scores, in the order given (best first), each with its rank. */
@Composable
fun HighScoreScreen(entries: List<HighScoreEntry>, onBack: () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "High Scores",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineMedium,
            )
            if (entries.isEmpty()) Text("No high scores yet")
            entries.forEachIndexed { i, entry ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("${i + 1}.", Modifier.width(36.dp))
                    Text(entry.name, Modifier.weight(1f))
                    Text("${entry.score}")
                }
            }
            OutlinedButton(
                onClick = onBack,
                colors = ghostButtonColors(),
                border = GhostBorder,
                modifier = Modifier.gamepadFocusable(onClick = onBack),
                content = highScoreBackLabel,
            )
        }
    }
}
