/*
 * Composables drawn over the game: the score row and the paused, game-over and name-entry
 * overlays. They read plain values from a HudSnapshot, never the engine itself. All overlays share
 * one layout: a dark scrim with a title and a column of content centred on screen, in the theme's
 * onBackground colour.
 */
package com.rm.blokhead.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The engine values the HUD and overlays show, read once per poll. */
data class HudSnapshot(
    val score: Int,
    val level: Int,
    val cubesDropped: Int,
    val isGameOver: Boolean,
    val isPaused: Boolean,
)

/** A small [label] over its [value]; [emphasized] makes the value larger and brighter. */
@Composable
fun HudStat(label: String, value: String, modifier: Modifier = Modifier, emphasized: Boolean = false) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The label uses onBackground at 70% alpha, so it reads as secondary to the value.
        Text(
            label,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            style = MaterialTheme.typography.labelSmall,
        )
        Text(
            value,
            color = if (emphasized) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
            style = if (emphasized) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * Shows score, level and cubes dropped in one evenly spaced row. Bottom alignment keeps the values
 * on one lower edge even though the score is larger.
 */
@Composable
fun GameHud(hud: HudSnapshot, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Bottom,
    ) {
        HudStat("SCORE", hud.score.toString(), emphasized = true)
        HudStat("LEVEL", hud.level.toString())
        HudStat("CUBES", hud.cubesDropped.toString())
    }
}

/** Dims the game while paused; the Menu button calls [onResume], which the caller uses to ask about leaving. */
@Composable
fun PausedOverlay(onResume: () -> Unit) {
    Overlay("Paused") {
        AppButton(onResume, content = menuLabel)
    }
}

/**
 * Play again is the main button; the caller decides what replay and exit do.
 */
@Composable
fun GameOverOverlay(score: Int, onReplay: () -> Unit, onExit: () -> Unit) {
    Overlay("Game Over") {
        Text("Score: $score")
        AppButton(onReplay, main = true, content = playAgainLabel)
        AppButton(onExit, content = mainMenuLabel)
    }
}

/** Asks for a name for a qualifying [score]; [onSave] gets the trimmed name, which is never blank. */
@Composable
fun NameEntryOverlay(score: Int, onSave: (String) -> Unit) {
    // rememberSaveable keeps the typed name across configuration changes such as rotation.
    var name by rememberSaveable { mutableStateOf("") }
    Overlay("New high score") {
        Text("Score: $score")
        OutlinedTextField(value = name, onValueChange = { name = it }, label = yourNameLabel, singleLine = true)
        // The button is disabled while the name is blank. trim removes spaces only at the ends, so
        // an inner space stays.
        AppButton({ onSave(name.trim()) }, enabled = name.isNotBlank(), main = true, content = saveLabel)
    }
}

/** A full-screen scrim with a centred [title] over [content]. It takes no touches of its own. */
@Composable
private fun Overlay(title: String, content: @Composable ColumnScope.() -> Unit) {
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        // The children are spaced 16 dp apart and centred vertically as a group.
        Column(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(title, style = MaterialTheme.typography.headlineMedium)
            content()
        }
    }
}
