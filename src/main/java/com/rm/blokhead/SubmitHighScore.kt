package com.rm.blokhead

import androidx.compose.runtime.MutableState
import com.rm.blokhead.data.HighScoreRepository
import com.rm.blokhead.ui.HudSnapshot

private suspend fun submitHighScore(
    store: HighScoreRepository,
    name: String,
    hudState: MutableState<HudSnapshot>,
    qualifiedState: MutableState<Boolean>,
) {
    store.addScore(name, hudState.value.score)
    // Cleared only after addScore returns, so an addScore that throws leaves this true.
    qualifiedState.value = false
}
