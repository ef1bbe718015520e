/*
 * Defines the player's settings with their defaults and ranges, and stores each field under its
 * own SharedPreferences key. The repository loads once, when it is built, into a StateFlow; any
 * field with nothing stored takes the default of a fresh Settings. save writes all fields and then
 * replaces the flow's value, so collectors see the change without a reload.
 */
package com.rm.blokhead.data

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/** The block sets of the game: one-layer forms only, plus the 3D four-cube forms, plus larger forms. */
enum class BlockSet { Flat, Basic, Extended }

/**
 * The player's settings. Sizes are cells, opacity and the button heights and insets are 0..1
 * fractions, and buttonScale multiplies the on-screen button size.
 */
data class Settings(
    val soundEnabled: Boolean = true,
    val wellSize: Int = 5,
    val wellHeight: Int = 12,
    val blockSet: BlockSet = BlockSet.Basic,
    val startingDifficulty: Int = 1,
    val onScreenButtonsEnabled: Boolean = true,
    val gestureControlsEnabled: Boolean = false,
    val diagonalButtonsEnabled: Boolean = false,
    val leftHandedMode: Boolean = false,
    val buttonOpacity: Float = 1f,
    val buttonScale: Float = 1f,
    val portraitButtonHeight: Float = 0f,
    val portraitButtonInset: Float = 0.5f,
    val landscapeButtonHeight: Float = 0.5f,
    val landscapeButtonInset: Float = 0f,
) {
    /**
     * Closed ranges for the matching settings; load returns stored values as they are, without
     * checking them against these.
     */
    companion object {
        val WELL_SIZES = 4..8
        val WELL_HEIGHTS = 10..24
        val DIFFICULTIES = 1..10
        val BUTTON_SCALES = 0.5f..1.5f
    }
}

/** Settings kept in SharedPreferences; [settings] emits the stored value at once and after every save. */
class SettingsRepository(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    private val state = MutableStateFlow(load())
    val settings: Flow<Settings> = state

    /**
     * run on a default Settings makes each default readable by its bare name, so every getter
     * falls back to that field's default. Example: with no "wellSize" stored, wellSize loads as 5.
     */
    private fun load(): Settings = Settings().run {
        Settings(
            soundEnabled = prefs.getBoolean("soundEnabled", soundEnabled),
            wellSize = prefs.getInt("wellSize", wellSize),
            wellHeight = prefs.getInt("wellHeight", wellHeight),
            blockSet = BlockSet.valueOf(prefs.getString("blockSet", blockSet.name)!!),
            startingDifficulty = prefs.getInt("startingDifficulty", startingDifficulty),
            onScreenButtonsEnabled = prefs.getBoolean("onScreenButtonsEnabled", onScreenButtonsEnabled),
            gestureControlsEnabled = prefs.getBoolean("gestureControlsEnabled", gestureControlsEnabled),
            diagonalButtonsEnabled = prefs.getBoolean("diagonalButtonsEnabled", diagonalButtonsEnabled),
            leftHandedMode = prefs.getBoolean("leftHandedMode", leftHandedMode),
            buttonOpacity = prefs.getFloat("buttonOpacity", buttonOpacity),
            buttonScale = prefs.getFloat("buttonScale", buttonScale),
            portraitButtonHeight = prefs.getFloat("portraitButtonHeight", portraitButtonHeight),
            portraitButtonInset = prefs.getFloat("portraitButtonInset", portraitButtonInset),
            landscapeButtonHeight = prefs.getFloat("landscapeButtonHeight", landscapeButtonHeight),
            landscapeButtonInset = prefs.getFloat("landscapeButtonInset", landscapeButtonInset),
        )
    }

    /**
     * All fields go through one editor, so apply commits them together. The key strings here must
     * match those in load, or a saved value would be read back as its default.
     */
    suspend fun save(settings: Settings) {
        with(settings) {
            prefs.edit()
                .putBoolean("soundEnabled", soundEnabled)
                .putInt("wellSize", wellSize)
                .putInt("wellHeight", wellHeight)
                .putString("blockSet", blockSet.name)
                .putInt("startingDifficulty", startingDifficulty)
                .putBoolean("onScreenButtonsEnabled", onScreenButtonsEnabled)
                .putBoolean("gestureControlsEnabled", gestureControlsEnabled)
                .putBoolean("diagonalButtonsEnabled", diagonalButtonsEnabled)
                .putBoolean("leftHandedMode", leftHandedMode)
                .putFloat("buttonOpacity", buttonOpacity)
                .putFloat("buttonScale", buttonScale)
                .putFloat("portraitButtonHeight", portraitButtonHeight)
                .putFloat("portraitButtonInset", portraitButtonInset)
                .putFloat("landscapeButtonHeight", landscapeButtonHeight)
                .putFloat("landscapeButtonInset", landscapeButtonInset)
                .apply()
        }
        // The flow changes at once; apply writes to disk asynchronously after this.
        state.value = settings
    }
}
