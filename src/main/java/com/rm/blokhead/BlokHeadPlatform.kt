/*
 * Builds the Android-backed services that BlokHeadApp needs, all from one ComponentActivity. Each
 * create call makes a new repository or Sfx bound to that activity. The composable helpers read
 * back handling, orientation and a remembered GameSurface from the current composition, and the
 * Sfx and surface made last are kept in read-only properties.
 */
package com.rm.blokhead

import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import com.rm.blokhead.audio.Sfx
import com.rm.blokhead.data.GamepadBindingsRepository
import com.rm.blokhead.data.HighScoreRepository
import com.rm.blokhead.data.SettingsRepository
import com.rm.blokhead.game.GameEngine
import com.rm.blokhead.render.GameSurface

/** What BlokHeadApp asks of the Android host: storage, sound, back handling and the game surface. */
class BlokHeadPlatform(private val activity: ComponentActivity) {
    val versionName: String = BuildConfig.VERSION_NAME
    /**
     * The footnote is the version name with a leading "v".
     */
    val menuFootnote: String = "v$versionName"

    /** The last Sfx and game surface created, so that a test can tell what they did. */
    var sfx: Sfx? = null
        private set
    var surface: GameSurface? = null
        private set

    fun createHighScoreRepository() = HighScoreRepository(activity)
    fun createSettingsRepository() = SettingsRepository(activity)
    fun createGamepadBindingsRepository() = GamepadBindingsRepository(activity)
    /**
     * Every call builds a new Sfx, which loads all clips into a new SoundPool, and makes it the
     * one that sfx reports.
     */
    fun createSfx() = Sfx(activity).also { sfx = it }

    @Composable
    fun BackHandler(enabled: Boolean, onBack: () -> Unit) = androidx.activity.compose.BackHandler(enabled, onBack)

    @Composable
    fun isLandscape(): Boolean = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    @Composable
    fun rememberGameSurface(sessionId: Int, engine: GameEngine): GameSurface =
        remember(sessionId, engine) { GameSurface(engine).also { surface = it } }
}
