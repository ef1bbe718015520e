/*
 * Shows saved scores in a titled column, one row each with a 36 dp rank, the name taking the spare
 * width and the score last, then a back button; with no entries a placeholder line takes the place
 * of the rows.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rm.blokhead.data.HighScoreEntry

/** The saved scores, in the order given (best first), each with its rank. */
@Composable
fun HighScoreScreen(entries: List<HighScoreEntry>, onBack: () -> Unit) {
    ScreenColumn("High Scores") {
        if (entries.isEmpty()) Text("No high scores yet")
        entries.forEachIndexed { i, entry ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The rank comes from the list position, so index 0 shows "1.".
                Text("${i + 1}.", Modifier.width(36.dp))
                Text(entry.name, Modifier.weight(1f))
                Text("${entry.score}")
            }
        }
        AppButton(onBack, content = highScoreBackLabel)
    }
}
