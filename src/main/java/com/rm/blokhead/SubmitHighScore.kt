package com.rm.blokhead

import androidx.compose.runtime.MutableState
import com.rm.blokhead.data.HighScoreStore
import com.rm.blokhead.ui.HudSnapshot

private suspend fun submitHighScore(
    store: HighScoreStore,
    name: String,
    hudState: MutableState<HudSnapshot>,
    qualifiedState: MutableState<Boolean>,
) {
    store.submit(name, hudState.value.score)
    // Cleared only after submit returns, so a submit that throws leaves this true.
    qualifiedState.value = false
}
