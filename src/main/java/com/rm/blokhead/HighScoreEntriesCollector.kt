/*
 * Mirrors each high-score list a flow emits into a Compose state, so readers of that state
 * recompose.
 */
package com.rm.blokhead

import androidx.compose.runtime.MutableState
import com.rm.blokhead.data.HighScoreEntry
import kotlinx.coroutines.flow.FlowCollector

private class HighScoreEntriesCollector(
    private val entriesState: MutableState<List<HighScoreEntry>>,
) : FlowCollector<List<HighScoreEntry>> {
    override suspend fun emit(value: List<HighScoreEntry>) {
        // Every emission replaces the whole previous list; nothing is merged.
        entriesState.value = value
    }
}
