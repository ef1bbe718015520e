/*
 * Checks the data repositories against the app context under Robolectric: settings and gamepad
 * bindings saved by one instance read back equal through a fresh one, and high scores stay sorted,
 * are cut to ten and report which scores qualify.
 */
package com.rm.blokhead.data

import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun savedSettingsAndBindingsReadBackThroughANewInstance() = runBlocking {
        val settings = Settings(
            false, 7, 20, BlockSet.Extended, 4, false, true, true, true, 0.5f, 1.5f, 0.1f, 0.2f, 0.3f, 0.4f,
        )
        SettingsRepository(context).save(settings)
        // Reading through a new instance's flow checks what was stored, not the object that was
        // just passed in.
        assertEquals(settings, SettingsRepository(context).settings.first())
        // Unbound actions stay unbound.
        val bindings = GamepadBindings(mapOf(GamepadAction.Pause to KeyEvent.KEYCODE_BUTTON_SELECT))
        GamepadBindingsRepository(context).save(bindings)
        assertEquals(bindings, GamepadBindingsRepository(context).bindings.first())
    }

    @Test
    fun highScoresStaySortedAndTrimmedAndTellWhatQualifies() = runBlocking {
        val scores = HighScoreRepository(context)
        assertTrue("an empty list takes any score above zero", scores.isHighScore(1))
        assertFalse(scores.isHighScore(0))
        // Eleven scores go in out of order and come back highest first, 110 down to 20, so the
        // eleventh and lowest, 10, was dropped.
        listOf(50, 110, 30, 90, 20, 100, 40, 80, 60, 70, 10).forEach { scores.addScore("P$it", it) }
        assertEquals((11 downTo 2).map { it * 10 }, HighScoreRepository(context).entries.first().map { it.score })
        // With a full list whose lowest score is 20, a new score must beat 20: 20 ties and fails,
        // 21 qualifies.
        assertFalse("a tie with the lowest of a full list", scores.isHighScore(20))
        assertTrue(scores.isHighScore(21))
    }
}
